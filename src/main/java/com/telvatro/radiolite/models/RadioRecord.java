package com.telvatro.radiolite.models;

import java.io.File;
import java.util.Objects;

/**
 * A recorded stream on local storage. Records are equal when they are the same file.
 */
public class RadioRecord extends Station implements Playable {

    private File localFile;

    public RadioRecord() {
    }

    public File getLocalFile() {
        return localFile;
    }

    public void setLocalFile(File localFile) {
        this.localFile = localFile;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        return o instanceof RadioRecord && Objects.equals(localFile, ((RadioRecord) o).localFile);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(localFile);
    }
}
