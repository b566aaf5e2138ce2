/*
 * Local server, shops: categories, search, shop detail, comments, branches, favourites, bookings, micro-shop.
 */
package server;

class ShopApi {

    static void register(LocalServer s) {
    }
}
