package com.tornemex.pax.sdk;

import java.io.File;
import java.util.concurrent.Callable;

/* Stand-in for the e-reader SDK (com.tornemex, not served by any registry): only the members the code calls. */
class ExtractMediaComponentTask implements Callable<File> {
    private final APXMediaComponent component;
    private final File archive;
    private final boolean useCache;
    private final String suffix;
    private final String password;

    ExtractMediaComponentTask(APXMediaComponent component, File archive, boolean useCache, String suffix, String password, String tag) {
        this.component = component;
        this.archive = archive;
        this.useCache = useCache;
        this.suffix = suffix;
        this.password = password;
    }

    /** Unzips the component next to where it is stored; returns the folder, or null when it fails. */
    @Override
    public File call() {
        File folder = new File(useCache ? PathHelper.Singleton.get().getItemCachePath(component.mRelativePath)
                : PathHelper.Singleton.get().getItemStorePath(component.mRelativePath, suffix) + ".d");
        folder.mkdirs();
        Boolean done = AndroidDeviceManager.Singleton.get().unzip(archive.getPath(), folder.getPath(), password);
        return Boolean.TRUE.equals(done) ? folder : null;
    }
}
