package org.welletor.pet.gui;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * File chooser filter showing directories and the files whose name ends in "." + extension, in
 * any case: PetFileFilter("pnml", ...) accepts "net.PNML".
 */
public class PetFileFilter extends FileFilter {
    private String extension;

    private String description;

    public PetFileFilter(String extension, String description) {
        this.extension = "." + extension.toLowerCase();
        this.description = description;
    }

    public boolean accept(File f) {
        return f.isDirectory() || f.getName().toLowerCase().endsWith(this.extension);
    }

    public String getDescription() {
        return this.description;
    }
}
