// Stand-in for the Brilliance SDK's Log_OC logger: XinChenPosAdapter imports it and calls none of its members.
package com.brilliance.shoushua.business.utility;

public class Log_OC {
}
