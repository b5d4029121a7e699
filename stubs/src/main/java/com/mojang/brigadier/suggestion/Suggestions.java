// Stand-in for brigadier's Suggestions.
package com.mojang.brigadier.suggestion;

import java.util.List;

public class Suggestions {
    /**
     * Both arguments are dropped here, so the result holds nothing; brigadier's Suggestions keeps
     * a range and the list of suggestions.
     */
    public Suggestions(int start, List<Suggestion> list) {
    }
}
