package kd.bos.print.core.service;

import java.io.File;
import java.util.List;

/**
 * Where the engine finds fonts: the tenant's fonts, their files on disk and the default one.
 */
public interface IFontService {

    List<PrtFont> getFonts();

    PrtFont getDefaultFont();

    void setDefaultFont(PrtFont prtFont);

    /**
     * The file for the font in getFontFilesDir; it may not exist when the font could not be
     * fetched.
     */
    File downloadFont(PrtFont font);

    String getFontFilesDir();
}
