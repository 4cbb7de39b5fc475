package com.welvolor.android.data;

/**
 * The trumpet (sub-account) data of a login result; BRLoginResult only checks that it is present.
 */
public class TrumpetData {
}
