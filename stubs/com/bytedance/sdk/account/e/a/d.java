// Stand-in for the account SDK's SMS-code login payload (com.bytedance.sdk.account.e.a.d).
package com.bytedance.sdk.account.e.a;

public class d {
}
