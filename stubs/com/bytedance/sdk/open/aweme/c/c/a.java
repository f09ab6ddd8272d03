// Stand-in for the Douyin open SDK's base request (com.bytedance.sdk.open.aweme.c.c.a).
package com.bytedance.sdk.open.aweme.c.c;

public class a {
}
