/*
 * Builds the update activity from the intent the update service supplies, with a version name and
 * update text as extras, and checks the screen under Robolectric with native graphics. The
 * assertions follow one path: the extras reach the fragment's arguments and its two text views;
 * focus on the later button makes its text bold and its background show a bitmap while the update
 * button keeps its gradient; clicking later finishes the activity and logs a click event.
 */
package com.alvabex.android.tv.business.update;

import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.support.v4.app.Fragment;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.widget.TextView;

import com.alvabex.android.tv.R;
import com.alvabex.android.tv.hostbase.service.update.IUpdateService;
import com.alvabex.android.tv.update.UpdateButton;
import com.alvabex.android.tv.update.UpdateFragment;
import com.alvabex.android.tv.update.UpdateHelper;
import com.bytedance.module.container.AppServiceManager;
import com.ss.android.common.lib.AppLogNewUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** The update screen the update service's intent opens. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UpdateScreenTest {

    @Test
    public void showsFragmentWithExtrasAndFocusedButtonsGoBold() {
        // The helper is fetched before the intent is built; its return value is not used, so the
        // call is made only for its effect.
        AppServiceManager.get(IUpdateService.class).getUpdateHelper();
        Intent intent = AppServiceManager.get(IUpdateService.class).getUpdateActivityIntent(RuntimeEnvironment.getApplication())
                .putExtra(UpdateHelper.EXTRA_VERSION_NAME, "1.1.0")
                .putExtra(UpdateHelper.EXTRA_UPDATE_INFO, "Fixes");
        // setup() takes the activity through create, start and resume, so the fragment is attached
        // and its views exist before the lookups below.
        UpdateActivity activity = Robolectric.buildActivity(UpdateActivity.class, intent).setup().get();

        Fragment fragment = activity.getSupportFragmentManager().findFragmentByTag("update_fragment");
        assertTrue(fragment instanceof UpdateFragment);
        assertEquals("1.1.0", fragment.getArguments().getString(UpdateHelper.EXTRA_VERSION_NAME));
        assertTrue(((TextView) activity.findViewById(R.id.tv_update_version)).getText().toString().contains("1.1.0"));
        assertEquals("Fixes", ((TextView) activity.findViewById(R.id.tv_update_info)).getText().toString());

        UpdateButton update = activity.findViewById(R.id.btn_update);
        UpdateButton later = activity.findViewById(R.id.btn_update_later);
        // requestFocus returns false when the view cannot take focus, so this also asserts that
        // the later button is focusable.
        assertTrue(later.requestFocus());
        assertTrue(later.getPaint().isFakeBoldText());
        assertFalse(update.getPaint().isFakeBoldText());
        // getCurrent picks the drawable that matches the view's present state set: the focused
        // later button gives a rounded bitmap, and the unfocused update button gives a gradient.
        RoundedBitmapDrawable focused = (RoundedBitmapDrawable) ((StateListDrawable) later.getBackground()).getCurrent();
        assertNotNull(focused.getBitmap());
        assertTrue(((StateListDrawable) update.getBackground()).getCurrent() instanceof GradientDrawable);

        later.performClick();
        assertTrue(activity.isFinishing());
        // The newest entry is read from the tail because earlier logging in the same run may
        // already be in the static list.
        assertEquals("update_popup_click", AppLogNewUtils.sEvents.get(AppLogNewUtils.sEvents.size() - 1).name);
    }
}
