/*
 * Supplies a built-in, public and mutable list of four language entries, each pairing a locale
 * code with the language's own name, filled once at class load.
 */
package net.elrorix.android.util;

import java.util.ArrayList;

import net.elrorix.android.model.flixmodel.ElrorixConfig;

/**
 * Audio and subtitle languages used when the config lists none.
 */
public final class DefaultLanguageObjects {
    public static ArrayList<ElrorixConfig.LanguageObj> languageObjects = new ArrayList<ElrorixConfig.LanguageObj>();

    static {
        // The entries are added in this order, so English is always first and German last.
        languageObjects.add(new ElrorixConfig.LanguageObj("en_US", "English"));
        languageObjects.add(new ElrorixConfig.LanguageObj("fr_FR", "Français"));
        languageObjects.add(new ElrorixConfig.LanguageObj("es_ES", "Español"));
        languageObjects.add(new ElrorixConfig.LanguageObj("de_DE", "Deutsch"));
    }

    private DefaultLanguageObjects() {
    }
}
