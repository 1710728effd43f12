// Stand-in for the IronSource SDK (an ad service): only the type the code names.
package com.ironsource.mediationsdk.logger;

public class IronSourceError {
}
