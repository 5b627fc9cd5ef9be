// Stand-in for the payment service (not rebuilt): it takes no money and answers "not paid",
// unless a test has called setPaidForTest(true).
package billing;

import android.app.Activity;

public class PayClient {

    public interface PayListener {
        void onPayResult(boolean paid);
    }

    private static boolean sPaid = false;

    /** for tests only: what the next payments answer */
    public static void setPaidForTest(boolean paid) {
        sPaid = paid;
    }

    /** asks for the amount to be paid; the listener hears whether it was */
    public static void pay(Activity activity, String amount, PayListener listener) {
        listener.onPayResult(sPaid);
    }
}
