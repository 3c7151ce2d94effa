import org.junit.After;
import org.junit.Before;

/** Each test starts the MIDlet on an empty record store and ends it afterwards. */
public abstract class FreshStart {
    protected Phone phone;

    @Before
    public void startFresh() throws Exception {
        Phone.clearStore();
        phone = Phone.start();
    }

    @After
    public void close() throws Exception {
        phone.close();
    }

    protected int value(Object target, String field) throws Exception {
        return phone.getInt(target, field);
    }
}
