/*
 * Checks the numeric version comparison and the class lookup in ClassUtils.
 */
package util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ClassUtilsTest {
    @Test
    public void comparesVersionsPartByPartAsNumbers() {
        // 10 beats 2 as numbers, even though "10" sorts before "2" as text.
        assertTrue(ClassUtils.isVersionAtLeast("11.12.10", "11.12.2"));
        assertFalse(ClassUtils.isVersionAtLeast("11.9.0", "11.12.2"));
        assertTrue(ClassUtils.isVersionAtLeast("12.0", "11.12.2"));
        assertTrue(ClassUtils.isVersionAtLeast("11.12.2", "11.12.2"));
        // The missing third part counts as 0, and 0 is less than 2.
        assertFalse(ClassUtils.isVersionAtLeast("11.12", "11.12.2"));
        // A trailing .0 on the minimum matches a missing part, so the two versions compare equal.
        assertTrue(ClassUtils.isVersionAtLeast("11.12.2", "11.12.2.0"));
    }

    @Test
    public void findsNoClassOffTheClassPath() {
        assertFalse(ClassUtils.isClassAvailable("com.tapjoy.Missing"));
    }
}
