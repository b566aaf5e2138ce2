/*
 * Local server, takeout: shops, menu, session cart, orders, reviews, special choice.
 */
package server;

class TakeoutApi {

    static void register(LocalServer s) {
    }
}
