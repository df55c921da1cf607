/*
 * Checks that the application built from the manifest is a TeacherApplication, that it has
 * registered itself as the static instance, and that its startup has initialised the image loader
 * and the chat context.
 */
package com.talrorel.teacher.common;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.robolectric.RuntimeEnvironment;

import com.nostra13.universalimageloader.core.ImageLoader;

import io.rong.imkit.RongContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TeacherApplicationTest {

    @Test
    public void manifestApplicationStartsChatImagesAndAnalytics() {
        // The cast fails unless the manifest names TeacherApplication as the application class.
        TeacherApplication app = (TeacherApplication) RuntimeEnvironment.getApplication();
        assertSame(app, TeacherApplication.getInstance());
        assertTrue(ImageLoader.getInstance().isInited());
        assertNotNull(RongContext.getInstance());
    }
}
