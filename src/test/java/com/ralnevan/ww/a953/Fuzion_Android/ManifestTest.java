/*
 * Reads the permissions the app's own manifest declares, through the package manager with
 * GET_PERMISSIONS, and requires them to equal exactly the two named in the app package's Manifest
 * class. That class is used unqualified from the same package, so it is not android.Manifest.
 * Declaring any further permission, or dropping one of these, fails the test.
 */
package com.ralnevan.ww.a953.Fuzion_Android;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.PermissionInfo;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ManifestTest {
    @Test
    public void theManifestDeclaresThePermissionsNamed() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Set<String> declared = new HashSet<>();
        for (PermissionInfo permission : context.getPackageManager()
                .getPackageInfo(context.getPackageName(), PackageManager.GET_PERMISSIONS).permissions) {
            declared.add(permission.name);
        }
        assertEquals(new HashSet<>(Arrays.asList(Manifest.permission.C2D_MESSAGE,
                Manifest.permission.RECEIVE_ADM_MESSAGE)), declared);
    }
}
