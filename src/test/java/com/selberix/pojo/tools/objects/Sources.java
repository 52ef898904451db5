package com.selberix.pojo.tools.objects;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.file.Files;

import javax.tools.ToolProvider;

/**
 * Compiles small Java sources at test time into a fresh class path folder.
 */
public class Sources {

    /**
     * pSources holds file names (such as "shop/Item.java") each followed by its text.
     */
    public static File compile(String... pSources) throws IOException {
        File dir = Files.createTempDirectory("classes").toFile();
        String[] args = new String[pSources.length / 2 + 4];
        args[0] = "-d";
        args[1] = dir.getPath();
        args[2] = "-cp";
        args[3] = System.getProperty("java.class.path");
        for (int i = 0; i < pSources.length; i += 2) {
            File file = new File(dir, pSources[i]);
            file.getParentFile().mkdirs();
            try (FileWriter w = new FileWriter(file)) {
                w.write(pSources[i + 1]);
            }
            args[4 + i / 2] = file.getPath();
        }
        if (ToolProvider.getSystemJavaCompiler().run(null, null, null, args) != 0)
            throw new IllegalStateException("test sources do not compile");
        for (int i = 0; i < pSources.length; i += 2)
            new File(dir, pSources[i]).delete();
        return dir;
    }
}
