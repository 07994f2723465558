package com.obvovan.ptouch.sdk;

public final class R {
}
