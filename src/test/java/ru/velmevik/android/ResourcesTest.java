/*
 * Checks, by reflection over every nested class of R except styleable, that each field whose name
 * the runtime resources know resolves to the same integer the field holds.
 */
package ru.velmevik.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.res.Resources;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

/** The resources the app defines resolve, by name, to the values the committed R.java gives. */
@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {

    @Test
    public void definedResourcesKeepTheirRValues() throws Exception {
        Resources resources = RuntimeEnvironment.getApplication().getResources();
        int defined = 0;
        for (Class<?> type : R.class.getDeclaredClasses()) {
            // styleable holds arrays and attribute indexes rather than resource ids, so
            // getIdentifier cannot check it.
            if (type.getSimpleName().equals("styleable")) {
                continue;
            }
            for (Field field : type.getFields()) {
                int found = resources.getIdentifier(field.getName(), type.getSimpleName(), "ru.velmevik.android");
                // Zero means the runtime has no resource of that name, so the field is skipped
                // rather than failed.
                if (found != 0) {
                    assertEquals(type.getSimpleName() + "/" + field.getName(), field.getInt(null), found);
                    defined++;
                }
            }
        }
        // The count makes the test fail if almost nothing resolves, instead of passing with
        // nothing checked.
        assertTrue(String.valueOf(defined), defined > 200);
        // One styleable entry is checked separately: the id at index FlatButton_leftImgSrc of the
        // FlatButton array must name leftImgSrc.
        assertEquals("leftImgSrc", resources.getResourceEntryName(R.styleable.FlatButton[R.styleable.FlatButton_leftImgSrc]));
    }
}
