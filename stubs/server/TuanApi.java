/*
 * Local server, flash sales and group buys: lists, detail, orders, codes and refunds, activities, coupons.
 */
package server;

class TuanApi {

    static void register(LocalServer s) {
    }
}
