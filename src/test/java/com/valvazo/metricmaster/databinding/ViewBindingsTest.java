/*
 * Inflates each listed generated view-binding class through its static inflate(LayoutInflater) by
 * reflection. It checks that the root comes back unattached and that every public instance field
 * holds a non-null view inside that root's tree.
 */
package com.valvazo.metricmaster.databinding;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;

import androidx.viewbinding.ViewBinding;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

@RunWith(RobolectricTestRunner.class)
public class ViewBindingsTest {

    @Test
    public void eachBindingInflatesAndBindsItsLayout() throws Exception {
        // A plain Activity only supplies the Context the inflater needs.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LayoutInflater inflater = LayoutInflater.from(activity);
        Class<?>[] bindings = {ActivityUnitsBinding.class, ActivityProfileBinding.class,
                ActivityProfileHistoryBinding.class, ActivityProfileFavouriteBinding.class,
                ActivityRegisterBinding.class, ActivityPasswordResetBinding.class};
        for (Class<?> type : bindings) {
            ViewBinding binding = (ViewBinding) type.getMethod("inflate", LayoutInflater.class).invoke(null, inflater);
            View root = binding.getRoot();
            assertNotNull(type.getSimpleName(), root);
            // The one-argument inflate passes no parent, so the root must come back detached.
            assertSame(type.getSimpleName() + " root parent", null, root.getParent());
            for (Field field : type.getFields()) {
                if (Modifier.isStatic(field.getModifiers())) continue;
                Object view = field.get(binding);
                assertNotNull(type.getSimpleName() + "." + field.getName(), view);
                // getRootView climbs to the topmost ancestor, which for a detached tree is the
                // binding root, so a view from another tree fails here.
                assertSame(type.getSimpleName() + "." + field.getName() + " is in the inflated tree",
                        root, ((View) view).getRootView());
            }
        }
    }
}
