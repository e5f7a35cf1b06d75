package unnamed;

import java.util.HashMap;

/**
 * Text for the billing service's response codes, and for 100, the code PlayStoreBilling reports when
 * the currency lookup fails.
 */
class ErrorMessageMap extends HashMap<Integer, String> {
    ErrorMessageMap() {
        put(0, "OK");
        put(1, "User canceled");
        put(2, "Network connection is down");
        put(3, "Billing API version is not supported for the type requested");
        put(4, "Requested product is not available for purchase");
        put(5, "Invalid arguments provided to the API");
        put(6, "Fatal error during the API action");
        put(7, "Failure to purchase since item is already owned");
        put(8, "Failure to consume since item is not owned");
        put(100, "Failed to get the currency code of the product");
    }
}
