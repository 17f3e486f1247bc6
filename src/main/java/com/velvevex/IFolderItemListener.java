/*
 * Callbacks for a picked file and for a file that cannot be read.
 */
package com.velvevex;

import java.io.File;

public interface IFolderItemListener {
    void OnFileClicked(File file);
    void OnCannotFileRead(File file);
}
