// Stand-in for the plug-in framework's package parser (com.bytedance.mira.pm.packageinfo.PackageInfoUtils).
// A plug-in package here is a zip whose AndroidManifest.xml is plain XML: <manifest package=".."
// android:versionCode=".."> with <receiver android:name=".."><intent-filter><action android:name=".."/>.
package com.bytedance.mira.pm.packageinfo;

import android.content.IntentFilter;
import android.content.pm.PackageInfo;

import com.bytedance.mira.pm.ReceiverInfo;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.xml.parsers.DocumentBuilderFactory;

public class PackageInfoUtils {
    public static PackageInfo getPackageInfo(File apk) {
        Element manifest = readManifest(apk);
        if (manifest == null || manifest.getAttribute("package").isEmpty()) {
            return null;
        }
        PackageInfo info = new PackageInfo();
        info.packageName = manifest.getAttribute("package");
        try {
            info.versionCode = Integer.parseInt(manifest.getAttribute("android:versionCode"));
        } catch (NumberFormatException e) {
            return null;
        }
        info.versionName = manifest.getAttribute("android:versionName");
        return info;
    }

    public static List<ReceiverInfo> getReceivers(File apk) {
        List<ReceiverInfo> result = new ArrayList<>();
        Element manifest = readManifest(apk);
        if (manifest == null) {
            return result;
        }
        NodeList receivers = manifest.getElementsByTagName("receiver");
        for (int i = 0; i < receivers.getLength(); i++) {
            Element receiver = (Element) receivers.item(i);
            ReceiverInfo info = new ReceiverInfo();
            info.name = receiver.getAttribute("android:name");
            NodeList filters = receiver.getElementsByTagName("intent-filter");
            for (int j = 0; j < filters.getLength(); j++) {
                IntentFilter filter = new IntentFilter();
                NodeList actions = ((Element) filters.item(j)).getElementsByTagName("action");
                for (int k = 0; k < actions.getLength(); k++) {
                    filter.addAction(((Element) actions.item(k)).getAttribute("android:name"));
                }
                info.intentFilters.add(filter);
            }
            result.add(info);
        }
        return result;
    }

    private static Element readManifest(File apk) {
        if (apk == null || !apk.isFile()) {
            return null;
        }
        try (ZipFile zip = new ZipFile(apk)) {
            ZipEntry entry = zip.getEntry("AndroidManifest.xml");
            if (entry == null) {
                return null;
            }
            try (InputStream in = zip.getInputStream(entry)) {
                // A package built by the Android tools stores AndroidManifest.xml as binary XML,
                // which this parser cannot read, so the exception is caught below and the call
                // gives null. The real framework installs built plug-in packages, so it reads that
                // form.
                Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in);
                return doc.getDocumentElement();
            }
        } catch (Exception e) {
            return null;
        }
    }
}
