/*
 * Lists the languages the recognizer can be set to, each with a display name, an engine language
 * code and a mask of DHWR type flags. DHWRService.setMode checks the text for "Symbol" and passes
 * lang and type, with auto-space and multi-line added, to Setting.AddLanguage. Lookups work by
 * display name or by position in declaration order, so reordering constants changes every index
 * that get(int) and getIndex return. Several constants share a code and differ only in name or
 * flags, and two display names occur twice.
 */
package com.cylazo.dhwr;

public enum Language {
    /**
     * Korean already carries auto-space, which setMode ORs in again, leaving the mask unchanged.
     */
    TYPE_KOREAN("Korean", 101, DHWR.DTYPE_WANSUNG | DHWR.DTYPE_AUTO_SPACE),
    TYPE_ENGLISH("English", 0, DHWR.DTYPE_UPPERCASE | DHWR.DTYPE_LOWERCASE | DHWR.DTYPE_CURSIVE),
    TYPE_AFRIKAANS("Afrikaans", 0, DHWR.DTYPE_UPPERCASE | DHWR.DTYPE_LOWERCASE),
    TYPE_AUSTRIA("Austria", 3, DHWR.DTYPE_UPPERCASE | DHWR.DTYPE_LOWERCASE),
    TYPE_BASQUE("Basque", 4, DHWR.DTYPE_UPPERCASE | DHWR.DTYPE_LOWERCASE),
    TYPE_CATALAN("Catalan", 5, DHWR.DTYPE_UPPERCASE | DHWR.DTYPE_LOWERCASE),
    TYPE_DANISH("Danish", 8, DHWR.DTYPE_UPPERCASE | DHWR.DTYPE_LOWERCASE | DHWR.DTYPE_CURSIVE),
    TYPE_DUTCH("Dutch", 9, DHWR.DTYPE_UPPERCASE | DHWR.DTYPE_LOWERCASE | DHWR.DTYPE_CURSIVE),
    TYPE_FINNISH("Finnish", 11, DHWR.DTYPE_UPPERCASE | DHWR.DTYPE_LOWERCASE | DHWR.DTYPE_CURSIVE),
    /**
     * Shares code 9 with Dutch and differs only by lacking the cursive flag.
     */
    TYPE_FLEMISH("Flemish", 9, DHWR.DTYPE_UPPERCASE | DHWR.DTYPE_LOWERCASE),
    TYPE_FRENCH("French", 12, DHWR.DTYPE_UPPERCASE | DHWR.DTYPE_LOWERCASE | DHWR.DTYPE_CURSIVE),
    TYPE_GALICIAN("Galician", 58, DHWR.DTYPE_UPPERCASE | DHWR.DTYPE_LOWERCASE),
    TYPE_GAELIC("Gaelic", 13, DHWR.DTYPE_UPPERCASE | DHWR.DTYPE_LOWERCASE),
    /**
     * Shares code 3 with Austria and adds cursive.
     */
    TYPE_GERMAN("German", 3, DHWR.DTYPE_UPPERCASE | DHWR.DTYPE_LOWERCASE | DHWR.DTYPE_CURSIVE),
    TYPE_ICELANDIC("Icelandic", 16, DHWR.DTYPE_UPPERCASE | DHWR.DTYPE_LOWERCASE),
    TYPE_IRISH("Irish", 13, DHWR.DTYPE_UPPERCASE | DHWR.DTYPE_LOWERCASE),
    TYPE_ITALIAN("Italian", 17, DHWR.DTYPE_UPPERCASE | DHWR.DTYPE_LOWERCASE | DHWR.DTYPE_CURSIVE),
    TYPE_NORWEGIAN("Norwegian", 20, DHWR.DTYPE_UPPERCASE | DHWR.DTYPE_LOWERCASE | DHWR.DTYPE_CURSIVE),
    TYPE_PORTUGUESE("Portuguese", 22, DHWR.DTYPE_UPPERCASE | DHWR.DTYPE_LOWERCASE | DHWR.DTYPE_CURSIVE),
    TYPE_SPANISH("Spanish", 14, DHWR.DTYPE_UPPERCASE | DHWR.DTYPE_LOWERCASE | DHWR.DTYPE_CURSIVE),
    TYPE_SWEDISH("Swedish", 28, DHWR.DTYPE_UPPERCASE | DHWR.DTYPE_LOWERCASE | DHWR.DTYPE_CURSIVE),
    TYPE_INDONESIAN("Indonesian", 0, DHWR.DTYPE_UPPERCASE | DHWR.DTYPE_LOWERCASE),
    TYPE_MALAY("Malay", 0, DHWR.DTYPE_UPPERCASE | DHWR.DTYPE_LOWERCASE),
    TYPE_ALBANIAN("Albanian", 2, DHWR.DTYPE_UPPERCASE | DHWR.DTYPE_LOWERCASE),
    TYPE_CROATIAN("Croatian", 6, DHWR.DTYPE_UPPERCASE | DHWR.DTYPE_LOWERCASE),
    TYPE_CZECH("Czech", 7, DHWR.DTYPE_UPPERCASE | DHWR.DTYPE_LOWERCASE),
    TYPE_ESTONIAN("Estonian", 10, DHWR.DTYPE_UPPERCASE | DHWR.DTYPE_LOWERCASE),
    TYPE_HUNGARIAN("Hungarian", 15, DHWR.DTYPE_UPPERCASE | DHWR.DTYPE_LOWERCASE),
    TYPE_LATVIAN("Latvian", 18, DHWR.DTYPE_UPPERCASE | DHWR.DTYPE_LOWERCASE),
    TYPE_LITHUANIAN("Lithuanian", 19, DHWR.DTYPE_UPPERCASE | DHWR.DTYPE_LOWERCASE),
    TYPE_POLISH("Polish", 21, DHWR.DTYPE_UPPERCASE | DHWR.DTYPE_LOWERCASE),
    TYPE_ROMANIAN("Romanian", 24, DHWR.DTYPE_UPPERCASE | DHWR.DTYPE_LOWERCASE),
    TYPE_SERBOCROATIAN("Serbocroatian", 25, DHWR.DTYPE_UPPERCASE | DHWR.DTYPE_LOWERCASE),
    TYPE_SLOVAK("Slovak", 26, DHWR.DTYPE_UPPERCASE | DHWR.DTYPE_LOWERCASE),
    TYPE_SLOVENIAN("Slovenian", 27, DHWR.DTYPE_UPPERCASE | DHWR.DTYPE_LOWERCASE),
    TYPE_TATAR("Tatar", 31, DHWR.DTYPE_UPPERCASE | DHWR.DTYPE_LOWERCASE),
    TYPE_TURKISH("Turkish", 29, DHWR.DTYPE_UPPERCASE | DHWR.DTYPE_LOWERCASE),
    TYPE_OROMO("Oromo", 48, DHWR.DTYPE_UPPERCASE | DHWR.DTYPE_LOWERCASE),
    TYPE_SOTHO("Sotho", 49, DHWR.DTYPE_UPPERCASE | DHWR.DTYPE_LOWERCASE),
    TYPE_SWAHILI("Swahili", 51, DHWR.DTYPE_UPPERCASE | DHWR.DTYPE_LOWERCASE),
    TYPE_SWAZI("Swazi", 52, DHWR.DTYPE_UPPERCASE | DHWR.DTYPE_LOWERCASE),
    TYPE_XHOSA("Xhosa", 53, DHWR.DTYPE_UPPERCASE | DHWR.DTYPE_LOWERCASE),
    TYPE_ZULU("Zulu", 54, DHWR.DTYPE_UPPERCASE | DHWR.DTYPE_LOWERCASE),
    TYPE_FIJIAN("Fijian", 43, DHWR.DTYPE_UPPERCASE | DHWR.DTYPE_LOWERCASE),
    TYPE_MAORI("Maori", 44, DHWR.DTYPE_UPPERCASE | DHWR.DTYPE_LOWERCASE),
    TYPE_SAMOAN("Samoan", 45, DHWR.DTYPE_UPPERCASE | DHWR.DTYPE_LOWERCASE),
    TYPE_TAHITIAN("Tahitian", 0, DHWR.DTYPE_UPPERCASE | DHWR.DTYPE_LOWERCASE),
    TYPE_TONGAN("Tongan", 47, DHWR.DTYPE_UPPERCASE | DHWR.DTYPE_LOWERCASE),
    TYPE_GREEK("Greek", 35, DHWR.DTYPE_UPPERCASE | DHWR.DTYPE_LOWERCASE),
    TYPE_BELARUSIAN("Belarusian", 33, DHWR.DTYPE_UPPERCASE | DHWR.DTYPE_LOWERCASE),
    TYPE_BULGARIAN("Bulgarian", 34, DHWR.DTYPE_UPPERCASE | DHWR.DTYPE_LOWERCASE),
    TYPE_RUSSIAN("Russian", 39, DHWR.DTYPE_UPPERCASE | DHWR.DTYPE_LOWERCASE),
    TYPE_MACEDONIAN("Macedonian", 37, DHWR.DTYPE_UPPERCASE | DHWR.DTYPE_LOWERCASE),
    TYPE_SERBIAN("Serbian", 40, DHWR.DTYPE_UPPERCASE | DHWR.DTYPE_LOWERCASE),
    /**
     * Has the same text as TYPE_SERBOCROATIAN and the same code as TYPE_SERBIAN, so
     * get("Serbocroatian") returns TYPE_SERBOCROATIAN and never this constant.
     */
    TYPE_SERBOCROATIAN_CYRILLIC("Serbocroatian", 40, DHWR.DTYPE_UPPERCASE | DHWR.DTYPE_LOWERCASE),
    /**
     * Its text repeats TYPE_TATAR's, so a name lookup finds TYPE_TATAR first and this constant is
     * reachable only by index or by direct reference.
     */
    TYPE_TATAR_CYRILLIC("Tatar", 42, DHWR.DTYPE_UPPERCASE | DHWR.DTYPE_LOWERCASE),
    TYPE_UKRAINIAN("Ukrainian", 41, DHWR.DTYPE_UPPERCASE | DHWR.DTYPE_LOWERCASE),
    TYPE_MONGOLIAN("Mongolian", 38, DHWR.DTYPE_UPPERCASE | DHWR.DTYPE_LOWERCASE),
    TYPE_KAZAKH("Kazakh", 36, DHWR.DTYPE_UPPERCASE | DHWR.DTYPE_LOWERCASE),
    TYPE_HEBREW("Hebrew", 123, DHWR.DTYPE_UPPERCASE | DHWR.DTYPE_CONSONANT),
    /**
     * DTYPE_NONE contributes no flags of its own, and setMode still adds auto-space and
     * multi-line.
     */
    TYPE_HIRAGANA("Hiragana", 112, DHWR.DTYPE_NONE),
    TYPE_KATAKANA("Katakana", 113, DHWR.DTYPE_NONE), 
    TYPE_KANJI("Kanji", 114, DHWR.DTYPE_NONE),
    TYPE_SIMPLFIED_CHINESE("Simplfied Chinese", 103, DHWR.DTYPE_NONE),
    TYPE_TRADITIONAL_CHINESE("Traditional Chinese", 107, DHWR.DTYPE_NONE),
    TYPE_THAI("Thai", 124, DHWR.DTYPE_CONSONANT | DHWR.DTYPE_VOWEL | DHWR.DTYPE_TONE | DHWR.DTYPE_CURRENCY),
    TYPE_NUMERIC("Number", 131, DHWR.DTYPE_NONE),
    TYPE_PUNC("Punc", 132, DHWR.DTYPE_NONE);
	
    /**
     * These fields are package-private and not final; DHWRService reads them directly when
     * building the language list.
     */
    String text;
    int lang;
    int type;
    
    Language(String text, int lang, int type) {
        this.text = text;
        this.lang = lang;
        this.type = type;
    }
    
    /**
     * Returns the display name, so anything that prints or lists these constants shows text rather
     * than the constant name.
     */
    @Override
    public String toString() { return text; }
    
    /**
     * The index is the declaration position, and a value outside zero to count minus one throws
     * ArrayIndexOutOfBoundsException.
     */
    public static Language get(int i) { return values()[i]; }
    
    /**
     * Uses an exact, case-sensitive match on text, and the first hit in declaration order wins.
     * Unknown names, including "Symbol", return null, and a null argument makes compareTo throw
     * NullPointerException.
     */
    public static Language get(String lang) {
        int index = 0;
        
        for(Language l: values()) {
            if (l.text.compareTo(lang) == 0) {
                // index equals l's position at this point, so this returns l itself.
                return get(index);
            }
            index++;
        }
        return null;
    }
    
    /**
     * For any constant this gives the same value as ordinal(); for null it returns -1.
     */
    public static int getIndex(Language lang) {
        int index = 0;
        
        for(Language l: values()) {
            if(l == lang) {
                return index;
            }
            index++;
        }
        return -1;
    }
}
