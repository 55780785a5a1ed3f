// Stand-in for the uni-app SDK's UniModule: the runtime that loads a module is not served here.
package io.dcloud.feature.uniapp.common;

public abstract class UniModule {
}
