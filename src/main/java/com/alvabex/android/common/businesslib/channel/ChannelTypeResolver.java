/*
 * Maps the package_type from the channel JSON, together with the channel name, to the effective
 * package type, turning listed channels into an IPTV variant.
 */
package com.alvabex.android.common.businesslib.channel;

public class ChannelTypeResolver {

    static String resolvePackageType(String defaultPackageType, String channelName) {
        String type = defaultPackageType;
        // A switch on a null String throws NullPointerException, so both arguments must be
        // non-null; any type other than "default" or "bestv", such as "wasu", is returned
        // unchanged.
        switch (defaultPackageType) {
            case "default":
                switch (channelName) {
                    case "joyu_sichuan":
                    case "joyu_sctele":
                    case "joyu_telechongqing":
                    case "joyu_telexinjiang":
                    case "joyu_xinjiang":
                        return "iptv_wasu";
                    case "hebei":
                    case "dongfang_dvbott":
                        return "iptv_bestv";
                }
                // 其余渠道继续按 bestv 渠道判断
            case "bestv":
                switch (channelName) {
                    case "joyu_shanxi":
                    case "guangxi_bestv":
                    case "joyu_qinghai":
                    case "guttv_heilongjiang":
                    case "joyu_hainan_hotel":
                    case "sichuan_bestv":
                    case "zhejiang_mobile_bestv":
                    case "heilongjiang_dvb":
                    case "neimenggu_bestv":
                    case "hebei_bestv":
                    case "joyu_shanghai":
                    case "joyu_ningxia":
                    case "shaanxi_bestv":
                    case "ningxia_tele_bestv":
                    case "joyu_zhejiang_cloud":
                    case "xianshiguang_bestv":
                    case "guttv_jiangxi":
                    case "zhejiang_bestv":
                    case "guangdong_bestv":
                    case "shanxi_bestv":
                    case "guttv_taiyuandvb":
                    case "chinaunicom_bestv":
                    case "joyu_henan":
                    case "joyu_neimenggu_bestv":
                    case "joyu_anhui_cloud":
                    case "anhui_bestv":
                    case "guttv_chongqing":
                    case "bestv_iptv_test":
                    case "joyu_fujian":
                    case "joyu_hainan":
                    case "hunan_bestv_cloud":
                        return "iptv_bestv";
                }
                // Unlisted channels keep the input type, so "default" with an unlisted channel
                // stays "default", which matches neither partner family.
                break;
        }
        return type;
    }

}
