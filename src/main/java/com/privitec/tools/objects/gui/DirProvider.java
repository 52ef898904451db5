/*
 * Supplies a directory and receives the directory paths that DirUtility reports through action.
 */
package com.privitec.tools.objects.gui;

public interface DirProvider
{
    public String getDir();

    public void action(String dirName);
}
