/*
 * Reads public.xml from the source tree, finds each public entry with a regex, and checks its
 * pinned hex id against both the matching field of R's nested class and Resources.getIdentifier at
 * run time. The final count check fails the test if nothing matched.
 */
package com.ellaza.android.train;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.res.Resources;

import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.file.Files;

/** Each resource pinned in public.xml resolves at run time to the number R.java gives it. */
@RunWith(RobolectricTestRunner.class)
public class ResourceIdsTest {

    @Test
    public void pinnedResourcesKeepTheirRJavaIds() throws Exception {
        // The path is relative to the directory the tests run in.
        String xml = new String(Files.readAllBytes(new File("src/main/res/values/public.xml").toPath()), "UTF-8");
        // Matches only entries whose attributes come in the order type, name, id, with a lowercase
        // hex id.
        Matcher m = Pattern.compile("<public type=\"(\\w+)\" name=\"(\\w+)\" id=\"0x([0-9a-f]+)\"").matcher(xml);
        Resources res = RuntimeEnvironment.getApplication().getResources();
        int count = 0;
        while (m.find()) {
            String type = m.group(1), name = m.group(2);
            // Parsing as long and then narrowing keeps a value above 0x7fffffff from throwing; an
            // id such as 0x7f010000 fits either way.
            int pinned = (int) Long.parseLong(m.group(3), 16);
            // Looks up R's nested class by its binary name; the field is static, so getInt takes
            // null.
            int inR = Class.forName("com.ellaza.android.train.R$" + type).getField(name).getInt(null);
            assertEquals(type + "/" + name, inR, pinned);
            assertEquals(type + "/" + name, inR, res.getIdentifier(name, type, "com.ellaza.android.train"));
            count++;
        }
        // Without this check, a regex that matched nothing would pass.
        assertTrue(count > 0);
    }
}
