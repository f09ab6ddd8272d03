// Stand-in for the account SDK's optional config part (com.bytedance.sdk.account.b_2); the app returns null for it.
package com.bytedance.sdk.account;

public class b_2 {
}
