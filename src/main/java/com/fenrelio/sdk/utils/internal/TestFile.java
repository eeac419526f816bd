/*
 * Describes a bundled raw test resource and maps it, by its preset, to the local file it fills and
 * the URL it stands in for. That is either an NDD file named by fileName or the all-routes file.
 * Instances come only from the two factories, since the constructor is private, and equals and
 * hashCode compare the same four fields.
 */
package com.fenrelio.sdk.utils.internal;

import android.content.Context;

import com.fenrelio.sdk.common.internal.FenrelioConnection;

import java.io.File;

public class TestFile {
    private static final int PRESET_NDD = 1;
    private static final int PRESET_ALL_ROUTES = 2;

    // raw resource id of the test data
    private int resId;
    // file name; also used as id in front of ".ndd" in the tile url
    private String fileName;
    // fixed eTag
    private String etag;
    // PRESET_NDD or PRESET_ALL_ROUTES
    private int preset = 0;

    private TestFile(final int resId, final String fileName, final int preset) {
        this.resId = resId;
        this.fileName = fileName;
        // Every instance gets this same eTag, so equality in practice turns on resId, fileName and
        // preset.
        this.etag = "debug.etag.ok";
        this.preset = preset;
    }

    public static TestFile createTestNddFile(final int resId, final String fileName) {
        return new TestFile(resId, fileName, PRESET_NDD);
    }

    public static TestFile createTestAllRoutesFile(final int resId) {
        return new TestFile(resId, "all_routes", PRESET_ALL_ROUTES);
    }

    @Override
    public String toString() {
        final StringBuffer buffer = new StringBuffer();
        buffer.append(TestFile.class.getSimpleName());
        buffer.append("@");
        buffer.append(Integer.toHexString(hashCode()));
        buffer.append(" [url=");
        buffer.append(getUrl());
        buffer.append(", fileName=");
        buffer.append(fileName);
        buffer.append("]");

        return buffer.toString();
    }

    public int getResId() {
        return resId;
    }

    /**
     * For the all-routes preset, the path is resolved inside the update folder and its parent
     * directories are created here, so the caller can write straight to the returned File. Any
     * other preset returns null, which the factories never produce.
     */
    public File getFile(final Context ctx) {
        if (preset == PRESET_NDD) {
            return FileQueryFactory.getNddFile(ctx, fileName);
        } else if (preset == PRESET_ALL_ROUTES) {
            final String filePath = FileCache.getFilePathInUpdateFolder(FileQueryFactory.getAllRoutesFile(ctx));
            final File updateFile = new File(filePath);
            final File parentDir = updateFile.getParentFile();
            if (parentDir != null) {
                parentDir.mkdirs();
            }

            return updateFile;
        }

        return null;
    }

    /**
     * fileName is appended to the base URI, with ".ndd" added only for the NDD preset; base B and
     * name "x" give B + "x.ndd".
     */
    public String getUrl() {
        if (preset == PRESET_NDD) {
            return FenrelioConnection.getInstance().getNddUri() + fileName + ".ndd";
        } else if (preset == PRESET_ALL_ROUTES) {
            return FenrelioConnection.getInstance().getRouteTileUri() + fileName;
        }

        return "";
    }

    public String getEtag() {
        return this.etag;
    }

    @Override
    public boolean equals(final Object other) {
        if (other == this) {
            return true;
        } else if (!(other instanceof TestFile)) {
            return false;
        } else {
            TestFile otherTestFile = (TestFile) other;

            // check for matching values
            if (otherTestFile.resId == this.resId
                && otherTestFile.fileName.compareTo(this.fileName) == 0
                && otherTestFile.preset == this.preset
                && otherTestFile.etag.compareTo(this.etag) == 0) {
                return true;
            }
        }

        return false;
    }

    @Override
    public int hashCode() {
        // Combines the same four fields that equals compares, with 17 as the seed and 31 as the
        // multiplier, so equal instances hash alike.
        int hash = 17;

        hash = hash * 31 + resId;
        hash = hash * 31 + fileName.hashCode();
        hash = hash * 31 + preset;
        hash = hash * 31 + etag.hashCode();

        return hash;
    }
}
