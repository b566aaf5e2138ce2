/*
 * Local server, mall goods: red wine lists, goods detail, cart, orders, addresses, payment.
 */
package server;

class MallApi {

    static void register(LocalServer s) {
    }
}
