// Stand-in for the Tapjoy SDK: a request error (the stand-in never fails).
package com.tapjoy;

public class TJError {
}
