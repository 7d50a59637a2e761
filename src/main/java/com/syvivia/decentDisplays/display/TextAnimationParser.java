/*
 * Renders lines that mix plain text with animations. Built-in universal animations are applied
 * first using the global step. Then each inline block is cut out, its offset in the remaining text
 * is recorded, and the current frame for that occurrence is spliced back in. Frames come from
 * AnimationManager, falling back to the block body and then, if configured as raw, to the tag
 * itself.
 */
package com.syvivia.decentDisplays.display;

import com.syvivia.decentDisplays.DecentDisplays;
import com.syvivia.decentDisplays.manager.AnimationManager;
import com.syvivia.decentDisplays.utils.Colors;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.bukkit.entity.Player;

public final class TextAnimationParser {

    /**
     * The backreference makes the closing tag repeat the opening word, and the lazy body stops at
     * the first such close. DOTALL lets a body span line breaks, and names allow letters, digits,
     * '_' and '-'.
     */
    private static final Pattern INLINE_PATTERN = Pattern.compile(
            "<(anim|animation):([a-zA-Z0-9_\\-]+)>(.*?)</\\1>",
            Pattern.CASE_INSENSITIVE | Pattern.DOTALL);

    private TextAnimationParser() {
    }

    public static boolean containsAnimations(String text) {
        if (text == null || text.isEmpty()) {
            return false;
        }
        return BuiltInAnimations.containsUniversal(text) || INLINE_PATTERN.matcher(text).find();
    }

    public static String resolve(String raw, String displayName, int lineIndex, Player player) {
        if (raw == null) {
            return "";
        }

        String trimmed = raw.trim();
        String fullLineAnim = DisplayLine.extractAnimationName(trimmed);
        // A lone whole-line tag with no closing tag takes the full-line path.
        if (fullLineAnim != null && !trimmed.toLowerCase().contains("</")) {
            return LineContentResolver.resolveAnimationFrame(trimmed, displayName, lineIndex, player);
        }

        // With no manager, the built-in animations use step 0.
        long step = AnimationManager.getInstance() != null
                ? AnimationManager.getInstance().getGlobalStep()
                : 0L;

        String text = BuiltInAnimations.applyUniversal(raw, step);
        List<CompiledAnimation> compiled = new ArrayList<>();
        StringBuilder cleaned = new StringBuilder();
        Matcher matcher = INLINE_PATTERN.matcher(text);
        int searchFrom = 0;
        int inlineIndex = 0;

        while (matcher.find()) {
            cleaned.append(text, searchFrom, matcher.start());
            // Positions are offsets into the tag-free text. For example,
            // 'A<anim:x>1</anim>B<anim:y>2</anim>C' yields 'ABC' with x at 1 and y at 2.
            int position = cleaned.length();
            String name = matcher.group(2);
            String body = matcher.group(3);
            // The per-line counter gives two uses of the same name distinct state keys.
            compiled.add(new CompiledAnimation(name, body, position, inlineIndex++, null));
            searchFrom = matcher.end();
        }

        cleaned.append(text.substring(searchFrom));

        if (compiled.isEmpty()) {
            return text;
        }

        StringBuilder result = new StringBuilder(cleaned);
        AnimationManager manager = AnimationManager.getInstance();
        boolean papiRefresh = DecentDisplays.getInstance() != null
                && DecentDisplays.getInstance().getPluginConfig().getAnimationSettings().isPlaceholderRefreshInAnimations();

        // Insert from the last animation backwards so earlier positions stay valid
        for (int i = compiled.size() - 1; i >= 0; i--) {
            CompiledAnimation anim = compiled.get(i);
            String frameText = "";

            if (manager != null) {
                String stateKey = AnimationManager.inlineStateKey(displayName, lineIndex, anim.getAnimationName(), anim.getInlineIndex());
                frameText = manager.getCurrentText(stateKey, anim.getAnimationName());
                // An empty frame from the manager falls back to the block body; with no manager,
                // the body is not used.
                if (frameText.isEmpty() && anim.getBody() != null && !anim.getBody().isEmpty()) {
                    frameText = anim.getBody();
                }
            }

            if (frameText.isEmpty() && DecentDisplays.getInstance() != null) {
                String unknownFallback = DecentDisplays.getInstance().getPluginConfig().getAnimationSettings().getUnknownAnimationFallback();
                if ("raw".equalsIgnoreCase(unknownFallback)) {
                    // The raw fallback always rebuilds the tag in the short <anim:> form.
                    frameText = "<anim:" + anim.getAnimationName() + ">" + anim.getBody() + "</anim>";
                }
            }

            if (papiRefresh && player != null) {
                frameText = Colors.applyPlaceholders(frameText, player);
            }

            int pos = Math.min(anim.getPosition(), result.length());
            // Continuing the example, y's frame goes in at 2 first, then x's at 1, giving
            // 'A'+x+'B'+y+'C'. Inserting forward instead would push y inside x's frame.
            result.insert(pos, frameText);
        }

        return result.toString();
    }
}
