/*
 * Checks ClazzLoader's reflection helpers: reading, writing and invoking private members declared
 * on a superclass, constructing through private or argument-taking constructors, and getting null
 * instead of an exception when a class, method or field can't be found. A second test checks that
 * a Fragment built by name receives the passed Bundle as its arguments.
 */
package android.reflect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.app.Application;
import android.os.Bundle;
import android.app.Fragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ClazzLoaderTest {

    /**
     * Its members are private and declared only here, so reaching them through a Child instance
     * needs a lookup that walks up to the superclass.
     */
    static class Base {
        private int mResource = 5;

        private String join(String text, int times) {
            StringBuilder out = new StringBuilder();
            for (int i = 0; i < times; i++) {
                out.append(text);
            }
            return out.toString();
        }
    }

    static class Child extends Base {
        private Child() {
        }

        Child(String name, long id) {
            mName = name + id;
        }

        String mName;
    }

    public static class ShowFragment extends Fragment {
    }

    @Test
    public void privateMembersOfSuperclassesAreReachedAndFailuresGiveNull() {
        Child child = ClazzLoader.newInstance(Child.class);
        assertEquals(5, ClazzLoader.getFieldValue(child, "mResource"));
        ClazzLoader.setFieldValue(child, "mResource", 0);
        assertEquals(0, ClazzLoader.getFieldValue(Base.class, child, "mResource"));
        assertEquals("abab", ClazzLoader.invoke(child, "join", "ab", 2));
        assertEquals("xxx", ClazzLoader.invoke(Child.class, child, "join",
                new Class<?>[]{String.class, int.class}, new Object[]{"x", 3}));

        // The boxed 7L must match the primitive long parameter, giving "gate" + 7 = "gate7".
        Child named = (Child) ClazzLoader.newInstance(Child.class.getName(), "gate", 7L);
        assertEquals("gate7", named.mName);

        assertNull(ClazzLoader.forName("no.such.Clazz"));
        assertNull(ClazzLoader.newInstance("no.such.Clazz"));
        // A single String matches no declared join(String, int), so the call yields null.
        assertNull(ClazzLoader.invoke(child, "join", "wrong types"));
        assertNull(ClazzLoader.getFieldValue(child, "mNoSuchField"));
    }

    @Test
    public void fragmentsByNameGetTheirBundleAsArguments() {
        Bundle args = new Bundle();
        args.putString("k", "v");
        Object fragment = ClazzLoader.newInstance(ShowFragment.class.getName(), args);
        // assertSame shows the very Bundle instance was set as arguments, not a copy.
        assertSame(args, ((ShowFragment) fragment).getArguments());
    }
}
