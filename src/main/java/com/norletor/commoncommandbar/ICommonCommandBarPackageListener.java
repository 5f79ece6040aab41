/*
 * Callback that receives the package name when the active package changes.
 */
package com.norletor.commoncommandbar;

public interface ICommonCommandBarPackageListener {
    public void onActivePackageChanged(String packageName);
}
