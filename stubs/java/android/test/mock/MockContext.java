// Stand-in for android.test.mock.MockContext (the android.test.mock library, not in android-all): a Context with no base.
package android.test.mock;

/**
 * Any call fails with a NullPointerException on the null base, where android.test.mock's
 * MockContext throws UnsupportedOperationException.
 */
public class MockContext extends android.content.ContextWrapper {
    public MockContext() {
        super(null);
    }
}
