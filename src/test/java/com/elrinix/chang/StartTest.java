/*
 * Checks under Robolectric that the manifest's application class is ChangAerieApplication, that
 * AppContextHolder holds that same instance, and that exactly one activity in the package answers
 * the launcher intent: MainActivity.
 */
package com.elrinix.chang;

import android.content.Intent;
import android.content.pm.ResolveInfo;

import com.elrinix.chang.base.AppContextHolder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void theManifestsApplicationStartsChangApplicationAndNamesTheLauncher() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof ChangAerieApplication);
        // assertSame requires the holder to keep the application object itself rather than another
        // context.
        assertSame(RuntimeEnvironment.getApplication(), AppContextHolder.getContext());

        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager()
                .queryIntentActivities(launcher, 0);
        assertEquals(1, found.size());
        assertEquals("com.elrinix.chang.MainActivity", found.get(0).activityInfo.name);
    }
}
