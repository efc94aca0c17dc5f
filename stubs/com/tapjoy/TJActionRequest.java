/* Stand-in for the Tapjoy ad SDK. */
package com.tapjoy;

public class TJActionRequest {
}
