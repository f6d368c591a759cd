// Stand-in for the platform's ORM query hints: the language multi-language texts are read in.
package kd.bos.orm;

import kd.bos.lang.Lang;

public class ORMHint {
    private Lang lang;

    public Lang getLang() {
        return lang;
    }

    /** Kept only: the host's rows carry the texts of the request's language. */
    public void setLang(Lang lang) {
        this.lang = lang;
    }
}
