/*
 * Plain stand-in for the online payment service: it takes no payment and always answers unpaid.
 */
package payment;

public class PayService {

    /**
     * Asks the service to take price for the order; answers whether it was paid.
     */
    public static boolean pay(String orderId, String subject, String body, String price, String notifyUrl) {
        return false;
    }
}
