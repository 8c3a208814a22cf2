import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameScreen2 extends Game {
    // Viewport scroll position used by game logic and sprite paint functions.
    public static int scrollX = 0;

    public static int scrollY = 0;

    // Logical level dimensions. Level generator/loader writes these before scrolling logic runs.
    public static int levelWidth = 0;

    public static int levelHeight = 0;

    // Sprite buckets by draw layer: 0 decoration items, 2 effects, 3 obstacles, 4 the player and other
    // actors, 5 enemies. Layers other than 0 are kept sorted by Y position.
    public static Actor[][] layers;

    /**
     * A random tile type 0..7 for each 16 pixel row and 32 pixel column, read by paintTileRows.
     */
    private static int[][] tileIndexes;

    // flatLevel marks the level style that paints a repeating background from the tile sheet
    // instead of the normal random tiles.
    public static boolean flatLevel = false;

    // Actors above the cached area, waiting until the view scrolls up to them.
    private static Actor[][] backLayers;

    private static int[] backLayerCounts;

    // The player actor.
    public static Actor player = null;

    // Pause menu rows as {label index, action}. Negative actions open a submenu, positive ones
    // change settings. The root menu is 0.
    private final int[][][] menuItems = {{{10, 0}, {11, -1}, {12, -2}, {13, -3}}, {{14, 1}, {15, 2}},
            {{14, 3}, {15, 4}}, {{16, 5}, {17, 0}}};

    // Current menu state. menuIndex is the active submenu, menuCursor is the highlighted row.
    private int menuIndex, menuCursor;

    /**
     * 0 for loaded missions, 1 for generated levels with enemy spawning.
     */
    public static int mode = 0;

    private boolean running;

    // Session stats and scoring state.
    public static int[] stats = new int[7];

    /**
     * Points for each stats entry, at the same index.
     */
    public static int[] scoreValues = new int[]{0, -100, 250, 1000, 500, 5000, 5000};

    public static int score;

    public static int rewardTotal;

    public static int actionMode;

    public static int timeBonus = 0;

    public static int levelBonus = 0;

    private static int lastScoreDelta;

    private static int scoreDeltaTimer;

    public static int difficulty = 0;

    public static int elapsedTime = 0;

    private boolean paused;

    private int pauseTime;

    // Status message at the top of the screen and its typing counter.
    private String message;

    private int messageTimer;

    // Ending animation timer; non-negative while the level end transition is running.
    public static int endTimer;

    public static boolean bonusPending = true;

    // Cached image of the level background with layer-0 items painted in. backBufferImage is
    // swapped in when the view scrolls up.
    private static Image levelImage;

    private static Graphics levelGraphics;

    private static Image backBufferImage;

    /**
     * Level Y of the top row of levelImage. The cache covers renderedTop down to renderedTop plus
     * the image height.
     */
    public static int renderedTop;

    // HUD cache.
    private static Image hudImage;

    private static Graphics hudGraphics;

    /**
     * HUD redraw flags: hudDirty redraws everything, the others one part each.
     */
    public static boolean hudDirty, hudDirtyMode, hudDirtyShield, hudDirtyHealth;

    private static int lives = 3;

    private static boolean showingTitle;

    public static boolean refreshRequested;

    public static final void addSprite(Actor item, int order) {
        // order is a render layer, not a number of items. Layer 0 items are static, 4 is player,
        // 5 is enemies. This lets us separate items, tiles, and moving objects.
        boolean active = true;
        Actor[] actors;
        // Actors above the cached area go to the deferred buckets, and so does every layer-0 item.
        // Only actors of layers 1..5 at or below renderedTop are active and painted each frame.
        if (renderedTop > item.posY || order == 0) {
            actors = backLayers[order];
            active = false;
        } else {
            actors = layers[order];
        }
        // Layer-0 items inside the cached area are painted straight into the background image.
        if (order == 0 && levelImage != null && item.posY >= renderedTop) {
            int sy = scrollY;
            int sx = scrollX;
            // The scroll is set so that the item's paint lands in cache image coordinates.
            scrollX = 0;
            scrollY = renderedTop;
            item.paint(levelGraphics);
            scrollY = sy;
            scrollX = sx;
            // If the item's top edge is below renderedTop, it is fully inside the image and is not
            // stored. Otherwise it stays deferred and is repainted when the cache grows upward.
            if (item.posY - item.height - item.depth > renderedTop) {
                return;
            }
        }
        // At most two kind-1 actors of the same type 28..37 are kept in a layer.
        if (item.kind == 1 && item.typeId >= 28 && item.typeId <= 37) {
            int count = 0;
            for (int i = 0; count < 2 && i < actors.length && actors[i] != null; i++) {
                if (actors[i].typeId == item.typeId) {
                    count++;
                }
            }
            // A third actor of the same type is dropped without notice. The count stops at the
            // first empty slot, which is the end of a packed bucket.
            if (count >= 2) {
                return;
            }
        }
        // Layer 0 keeps insertion order, so its index runs to the end. Other layers insert before
        // the first actor whose posY is at or above the new one, so among equal Y values the
        // newest comes first.
        int index = 0;
        // Find insertion index sorted by Y for layers 1..N.
        while (index < actors.length && actors[index] != null
                && (order == 0 || actors[index].posY < item.posY)) {
            index++;
        }
        // Find the end of the existing list in this layer.
        var spriteIndex = index;
        while (spriteIndex < actors.length && actors[spriteIndex] != null) {
            spriteIndex++;
        }
        // Expand array if the bucket is full.
        if (spriteIndex >= actors.length) {
            var old = actors;
            // The bucket grows by 10 slots beyond its full length. The bucket field must be
            // reassigned, because only the local reference points at the new array.
            actors = new Actor[spriteIndex + 10];
            for (int i = actors.length - 1; i >= old.length; i--) {
                actors[i] = null;
            }
            for (int i = old.length - 1; i >= 0; i--) {
                actors[i] = old[i];
            }
            if (active) {
                layers[order] = actors;
            } else {
                backLayers[order] = actors;
            }
        }
        // Shift upward and insert at index to preserve sorted order by Y.
        while (spriteIndex > index) {
            actors[spriteIndex] = actors[spriteIndex - 1];
            spriteIndex--;
        }
        actors[index] = item;
        if (!active) {
            // backLayerCounts counts deferred entries per bucket, layer 0 included.
            // updateLevelBuffer walks deferred layers 1..5 down from this count.
            backLayerCounts[order]++;
        }
    }

    private final void updateLevelBuffer() {
        if (levelImage != null && scrollY < renderedTop) {
            // New cache top that puts the image bottom level with the screen bottom. The image is
            // bottomY + 10 rows tall, so this is scrollY - 10; a scrollY of 300 gives 290.
            final var newTop = scrollY + bottomY - levelImage.getHeight();
            final var oldTop = renderedTop;
            // Swap buffer so we can keep existing content intact while shifting down.
            levelGraphics = backBufferImage.getGraphics();
            levelGraphics.setClip(0, 0, levelWidth, levelImage.getHeight());
            // Old content moves down by renderedTop - newTop rows. With renderedTop 320 and newTop 290
            // it lands 30 rows lower, leaving rows 0..29 for the new band. Both images must be the
            // same size for the swap below.
            levelGraphics.drawImage(levelImage, 0, renderedTop - newTop, Graphics.TOP | Graphics.LEFT);
            var old = levelImage;
            levelImage = backBufferImage;
            backBufferImage = old;
            renderedTop = newTop;
            // For the rest of this method drawing is clipped to the newly exposed band, so rows
            // already cached are not overwritten.
            levelGraphics.setClip(0, 0, levelWidth, oldTop - newTop);
            final var y = scrollY;
            final var x = scrollX;
            // Actor paint functions draw at level position minus scroll, so a scroll of (0, newTop)
            // makes them draw in cache image coordinates.
            scrollX = 0;
            scrollY = newTop;
            final var cacheBottom = scrollY + levelImage.getHeight();
            // Flush deferred actors from higher buckets into the cache image.
            for (int c = backLayers.length - 1; c > 0; c--) {
                var array = backLayers[c];
                int i = 0;
                // Deferred buckets 1..5 are sorted by ascending Y, so walking back from the tail
                // moves exactly the actors at or below newTop and stops at the first one
                // still above it. renderedTop already equals newTop here, so addSprite routes them
                // into the active layers instead of back into these buckets.
                for (i = backLayerCounts[c] - 1; i >= 0 && newTop <= array[i].posY; i--) {
                    addSprite(array[i], c);
                    array[i] = null;
                    backLayerCounts[c]--;
                }
            }
            // Paint newly exposed tile rows.
            paintTileRows(newTop, oldTop);
            // Paint deferred layer-0 items now inside the cache and drop those fully painted.
            var actors = backLayers[0];
            int deletedCount = 0;
            for (int i = 0; i < actors.length && actors[i] != null; i++) {
                // Items lying wholly inside the cache are dropped once painted. Items still
                // crossing its top stay deferred so their upper part is painted when the cache
                // grows again. The copy below keeps the survivors packed and in order.
                if (actors[i].posY >= renderedTop) {
                    actors[i].paint(levelGraphics);
                    if (renderedTop < actors[i].posY - actors[i].height - actors[i].depth) {
                        deletedCount++;
                        actors[i] = null;
                    }
                }
                if (actors[i] != null && deletedCount > 0) {
                    actors[i - deletedCount] = actors[i];
                    actors[i] = null;
                }
            }
            // Generate fresh decoration items in the newly exposed vertical band.
            if (!flatLevel) {
                spawnItems(newTop, oldTop);
            }
            // Remove layer 1-5 entries below the cached area, except kind-0 actors of type 6.
            for (int l2 = layers.length - 1; l2 > 0; l2--) {
                var actors2 = layers[l2];
                deletedCount = 0;
                for (int i = 0; i < actors2.length; i++) {
                    if (actors2[i] == null) {
                        break;
                    }
                    // Actors whose top lies below the cache bottom are
                    // discarded outright, not deferred, because this method only moves the cache
                    // upward. Kind-0 actors of type 6 are kept wherever they are.
                    if (cacheBottom < actors2[i].posY - actors2[i].height - actors2[i].depth
                            && (actors2[i].kind != 0 || actors2[i].typeId != 6)) {
                        deletedCount++;
                        actors2[i] = null;
                    } else if (deletedCount > 0) {
                        actors2[i - deletedCount] = actors2[i];
                        actors2[i] = null;
                    }
                }
            }
            scrollY = y;
            scrollX = x;
            levelGraphics.setClip(0, 0, levelWidth, levelImage.getHeight());
        }
    }

    private final void paintLevel(Graphics g) {
        // Fill white if debug view is enabled.
        if (Actor.debugView) {
            g.setColor(0xffffff);
            g.fillRect(0, 0, screenWidth, bottomY);
        } else if (levelImage != null) {
            // Normal rendering starts with the cached level image where scrolled into view.
            g.drawImage(levelImage, -scrollX, renderedTop - scrollY, Graphics.TOP | Graphics.LEFT);
        }
        // In mission 5, type-6 actors of layer 5 get an extra frame from frameBoxes[6], 20 pixels
        // below their base, drawn under every actor.
        if (mode == 0 && GameScreen.missionIndex == 5) {
            for (int index = 0; index < layers[5].length && layers[5][index] != null; index++) {
                Image image;
                Actor item = layers[5][index];
                if (item.typeId == 6 && (image = getImage(Actor.frameBoxes[6][0])) != null) {
                    drawFrame(g, image, item.posX - scrollX, item.posY - scrollY + 20, Graphics.BOTTOM | Graphics.LEFT, Actor.frameBoxes[6][11], Actor.frameBoxes[6][12], Actor.frameBoxes[6][13], Actor.frameBoxes[6][14], 0);
                }
            }
        }
        // Actors of layers 1..5 are drawn after the cached background.
        int[] layerIndexes = new int[layers.length];
        // Merge draw layers in Y order through a K-way merge.
        for (boolean sorting = true; sorting; ) {
            int minidx = -1;
            // Each of layers 1..5 is sorted by ascending Y, so painting the smallest head each
            // time draws all actors back to front. On equal Y the higher layer number is painted
            // first. Actors with posY of levelHeight + 100 or more are never painted.
            int miny = levelHeight + 100;
            for (int i = layers.length - 1; i > 0; i--) {
                if (layerIndexes[i] < layers[i].length && layers[i][layerIndexes[i]] != null && layers[i][layerIndexes[i]].posY < miny) {
                    minidx = i;
                    miny = layers[i][layerIndexes[i]].posY;
                }
            }
            if (minidx < 0) {
                sorting = false;
                continue;
            }
            layers[minidx][layerIndexes[minidx]].paint(g);
            layerIndexes[minidx]++;
        }
        // The same actors are painted again over everything else, in addition to their turn in the
        // merged pass.
        if (mode == 0 && GameScreen.missionIndex == 5) {
            for (int index = 0; index < layers[5].length && layers[5][index] != null; index++) {
                Actor item = layers[5][index];
                if (item.typeId == 6) {
                    item.paint(g);
                }
            }
        }
        // A level narrower than the screen is centered with a negative scrollX, so it gets gray
        // margins on both sides.
        if (levelWidth - scrollX < screenWidth) {
            g.setColor(0x555555);
            g.fillRect(levelWidth - scrollX, 0, screenWidth - (levelWidth - scrollX), bottomY);
        }
        if (scrollX < 0) {
            g.setColor(0x555555);
            g.fillRect(0, 0, -scrollX, bottomY);
        }
        paintSidePanel(g);
        paintHud(g);
        if (endTimer < 0) {
            // endTimer is used as a short transition fade into the next state.
        } else {
            int opacity = endTimer;
            // In mission 11 the frame starts 30 ticks later, leaving that time for the explosions
            // spawned in tick.
            if (GameScreen.missionIndex == 11) {
                opacity -= 30;
            }
            // A black frame closes in around the player during the transition.
            if (opacity > 0) {
                // Over opacity 1..9 the black frame closes in from the screen edges onto the
                // player's box, padded by 10 pixels; from 10 on it stays there. At opacity 5 the
                // left edge is at half the padded left, and the right edge is halfway between the
                // padded right and screenWidth.
                int steps = 10;
                int left = player.posX - 10 - scrollX;
                int top = player.posY - player.height - player.depth - 10 - scrollY;
                int right = player.posX + player.width + 10 - scrollX;
                int bottom = player.posY + 10 - scrollY;
                if (opacity < steps) {
                    left = left * opacity / steps;
                    top = top * opacity / steps;
                    right = (right * opacity + (steps - opacity) * screenWidth) / steps;
                    bottom = (bottom * opacity + (steps - opacity) * screenHeight) / steps;
                }
                g.setColor(0);
                g.fillRect(0, 0, left, screenHeight);
                g.fillRect(right, 0, screenWidth - right, screenHeight);
                g.fillRect(left, 0, right - left, top);
                g.fillRect(left, bottom, right - left, screenHeight - bottom);
            }
        }

        // Status message typed out at the top left, wrapped onto a second line when too wide.
        if (message != null) {
            g.setColor(0xffffff);
            String text = message;
            int lineHeight = 1;
            int messagePad = 2 + g.getFont().charWidth('0');
            // The one-line form is used when the full text plus the cursor width fits on the
            // screen.
            if (font.stringWidth(text) + messagePad <= screenWidth) {
                if (messageTimer < text.length()) {
                    text = text.substring(0, messageTimer);
                }
                g.drawString(text, 1, 1, Graphics.TOP | Graphics.LEFT);
            } else {
                int prev, cur = 0;
                // Finds the last space whose prefix still fits, searching from index 1. cur stays
                // 0 when none fits, so the first line is empty and the whole text goes to the
                // second line.
                for (prev = text.indexOf(' ', 1); (prev >= 0)
                        && (font.stringWidth(text.substring(0, prev)) + messagePad <= screenWidth); cur = prev, prev = text.indexOf(' ', cur + 1))
                        ;
                if (messageTimer < text.length()) {
                    text = text.substring(0, messageTimer);
                }
                g.drawString(text.substring(0, Math.min(cur, messageTimer)).trim(),
                        1, 1, Graphics.TOP | Graphics.LEFT);
                lineHeight += fontHeight;
                if (messageTimer > cur) {
                    text = text.substring(cur).trim();
                    g.drawString(text, 1, lineHeight, Graphics.TOP | Graphics.LEFT);
                }
            }
            // text now holds the last line drawn, so the cursor follows it. The cursor blinks
            // every two ticks once the message is fully typed.
            int cursorX = 2 + g.getFont().stringWidth(text);
            if (stateTicks / 2 % 2 == 0 && messageTimer >= message.length()) {
                g.fillRect(cursorX, lineHeight, messagePad - 2, fontHeight);
            }
        }
        // The last addScore amount is shown for 10 ticks: red below zero, green otherwise, with a
        // leading plus only above zero.
        if (endTimer >= 0) {
            // No score delta is shown during the ending transition.
        } else if (scoreDeltaTimer > 0) {
            if (lastScoreDelta < 0) {
                g.setColor(0xff0000);
            } else {
                g.setColor(0x00ff00);
            }
            var s = Integer.toString(lastScoreDelta);
            if (lastScoreDelta > 0) {
                s = new StringBuffer().append('+').append(s).toString();
            }
            g.drawString(s, levelWidth - 1, 0, Graphics.TOP | Graphics.RIGHT);
        }
    }

    private final void paintHud(Graphics g) {
        // HUD strip below the level with health, shield and weapon sections; each section is
        // redrawn only when flagged.
        // The HUD strip height, which is screenHeight - bottomY.
        int hudHeight = hudImage.getHeight();
        var w = font.stringWidth("99") + 2;
        var left = 0;
        // left2 is the track length of the health and shield bars. With w at 14 on a 176 pixel
        // screen it is (176 - 30 - 14 - 15 - 21) / 2 = 48.
        var left2 = (screenWidth - 30 - w - 15 - 21) / 2;
        var color = 0x555555;
        var g2 = hudGraphics;
        if (hudDirty) {
            g2.setColor(color);
            g2.fillRect(0, 0, screenWidth, hudHeight);
        }
        // While health is above 0 and at most a tenth of the maximum, the health part is redrawn
        // every frame so its red icon can flash with stateTicks.
        hudDirtyHealth = hudDirtyHealth || player.health <= Actor.maxHealth[player.typeId] / 10
                && player.health > 0;
        if (hudDirty || hudDirtyHealth) {
            // Health icon.
            g2.setColor(0);
            g2.fillRect(21, (hudHeight - 6) / 2, left2 + 1, 7);
            g2.setColor(color);
            g2.fillRect(21 + left2, (hudHeight - 6) / 2, 1, 1);
            g2.fillRect(21, (hudHeight - 6) / 2 + 6, 1, 1);
            g2.setColor(0);
            if (player.health > Actor.maxHealth[player.typeId] / 2) {
                g2.fillRect(3, (hudHeight - 15) / 2, 15, 15);
                g2.setColor(0x00ff00);
            } else if (player.health > Actor.maxHealth[player.typeId] / 10) {
                g2.fillRect(3, (hudHeight - 15) / 2, 15, 15);
                g2.setColor(0xffff00);
            } else {
                g2.setColor(0xff0000);
                g2.fillRect(3, (hudHeight - 15) / 2, 15, 15);
                if (stateTicks % 2 == 0) {
                    g2.setColor(0xffffff);
                }
            }
            drawFrame(g2, 9, hudHeight / 2, Graphics.VCENTER | Graphics.HCENTER, 30);
            // Health bar.
            g2.fillRect(21, (hudHeight - 6) / 2, left2 * player.health
                    / Actor.maxHealth[player.typeId], 6);
        }
        left = 6 + 15 + 1;
        // The same flashing rule applies while the shield is above 0 and at most 1.
        hudDirtyShield = hudDirtyShield || player.shield <= 1 && player.shield > 0;
        if (hudDirty || hudDirtyShield) {
            // Shield indicator background.
            g2.setColor(0);
            g2.fillRect(screenWidth - left - left2, (hudHeight - 6) / 2, left2 + 1, 7);
            g2.setColor(color);
            g2.fillRect(screenWidth - left - left2 + left2, (hudHeight - 6) / 2, 1, 1);
            g2.fillRect(screenWidth - left - left2, (hudHeight - 6) / 2 + 6, 1, 1);
            g2.setColor(0);
            if (player.shield > 5) {
                g2.fillRect(screenWidth - 1 - 3 - 15, (hudHeight - 15) / 2, 15, 15);
                g2.setColor(0x0000ff);
            } else if (player.shield > 1) {
                g2.fillRect(screenWidth - 1 - 3 - 15, (hudHeight - 15) / 2, 15, 15);
                g2.setColor(0xffff00);
            } else {
                g2.setColor(0xff0000);
                g2.fillRect(screenWidth - 1 - 3 - 15, (hudHeight - 15) / 2, 15, 15);
                if (stateTicks % 2 == 0) {
                    g2.setColor(0xffffff);
                }
            }
            // Shield level bar.
            drawFrame(g2, screenWidth - 2 - 3 - 7, hudHeight / 2, Graphics.VCENTER | Graphics.HCENTER, 29);
            // The shield bar grows leftward from the right end of its track, scaled for a shield
            // of 0..10; at 10 it fills the track.
            g2.fillRect(screenWidth - left - left2 + (left2) - left2 * player.shield / 10, (hudHeight - 6) / 2, left2 * player.shield / 10, 6);
        }
        if (hudDirty || hudDirtyMode) {
            // Current mode icon.
            g2.setColor(0);
            g2.fillRect(24 + left2, (hudHeight - 12) / 2, 15, 12);
            g2.fillRect(27 + left2 + 15, (hudHeight - fontHeight) / 2, w, fontHeight + 2);
            g2.setColor(0x00ff00);
            // Modes 3..5 show frames 32..34 and their remaining count. Lower modes show frame 35
            // and "**".
            if (player.mode > 2) {
                drawFrame(g2, 24 + left2 + 7, hudHeight / 2, Graphics.VCENTER | Graphics.HCENTER, 32 + player.mode
                        - 3);
                g2.drawString(Integer.toString(player.counts[player.mode]), 27 + left2 + 15 + w / 2,
                        (hudHeight - fontHeight) / 2, Graphics.TOP | Graphics.HCENTER);
            } else {
                drawFrame(g2, 24 + left2 + 7, hudHeight / 2, Graphics.VCENTER | Graphics.HCENTER, 35);
                g2.drawString("**", 27 + left2 + 15 + w / 2, (hudHeight - fontHeight) / 2,
                        Graphics.TOP | Graphics.HCENTER);
            }
        }
        g.drawImage(hudImage, 0, bottomY, Graphics.TOP | Graphics.LEFT);
        // On 176 pixel wide screens the count is also drawn straight onto the screen over the HUD
        // image whenever that part changed.
        if ((hudDirty || hudDirtyMode) && screenWidth == 176) {
            g.setColor(0x00ff00);
            if (player.mode > 2) {
                g.drawString(Integer.toString(player.counts[player.mode]), 27 + left2 + 15 + w / 2,
                        bottomY + (hudHeight - fontHeight) / 2, Graphics.TOP | Graphics.HCENTER);
            } else {
                g.drawString("**", 27 + left2 + 15 + w / 2, bottomY + (hudHeight - fontHeight) / 2,
                        Graphics.TOP | Graphics.HCENTER);
            }
        }
        // All flags are cleared after every paint, so code that changes health, shield or mode
        // must set the matching flag again to get that part redrawn.
        hudDirty = false;
        hudDirtyShield = false;
        hudDirtyHealth = false;
        hudDirtyMode = false;
    }

    /**
     * Rows of Actor.objectInfo are read as image id, source x, source y, width and height.
     */
    private final void drawFrame(Graphics g, int x, int y, int align, int data) {
        drawFrame(g, getImage(Actor.objectInfo[data][0]), x, y, align, Actor.objectInfo[data][1],
                Actor.objectInfo[data][2], Actor.objectInfo[data][3], Actor.objectInfo[data][4],
                0);
    }

    private final void paintScoreBox(Graphics g) {
        int x = font.stringWidth("99");
        var image = getImage(4);
        int h = 15 + x;
        var overlayH = 64;
        var row = fontHeight + 1;
        var paneH = overlayH + 2 * row + 2;
        var time = elapsedTime / 10;
        var lab = getLabel(0) + time / 60 + ':';
        if (time % 60 < 10) {
            lab += '0';
        }
        lab = lab + Integer.toString(time % 60);
        var scoreLabel = getLabel(1) + score;
        var w = Math.max(Math.max(x + 15 + h, g.getFont().stringWidth(lab)),
                g.getFont().stringWidth(scoreLabel)) + 6;
        int overlayX = (screenWidth - w) / 2;
        int overlayY = (screenHeight - paneH) / 2;
        g.setColor(0);
        g.fillRect(overlayX, overlayY, w, paneH);
        g.setColor(0x21f300);
        g.drawRect(overlayX, overlayY, w, paneH);
        g.fillRect(overlayX, overlayY + 64, w, 1);
        g.fillRect(overlayX + h + 1, overlayY + 1, 1, 31);
        g.fillRect(overlayX + 1, overlayY + 31 + 1, h + 1, 1);
        // Draws an h by 31 window centered in the right half of image 4.
        drawFrame(g, image, overlayX + 1, overlayY + 1, Graphics.TOP | Graphics.LEFT, image.getWidth() / 2
                + (image.getWidth() / 2 - h) / 2, (image.getHeight() - 31) / 2, h, 31, 0);
        // Rows appear one after another while the box is open.
        var rows = (stateTicks - pauseTime) / 2;
        // Starting at pauseTime, one more row appears every two ticks: health, shield, four
        // counts, time, then score.
        if (rows < 1) {
            return;
        }
        int x2 = overlayX + 1;
        int y2 = overlayY + 32 + 1;
        drawFrame(g, x2 + 7, y2 + 7, Graphics.VCENTER | Graphics.HCENTER, 30);
        g.drawString(Integer.toString(player.health), x2 + 15 + 1 + x / 2, y2 + (15 - fontHeight) / 2, Graphics.TOP | Graphics.HCENTER);
        if (rows < 2) {
            return;
        }
        y2 += 15 + 1;
        x2 = overlayX + 1;
        drawFrame(g, x2 + 7, y2 + 7, Graphics.VCENTER | Graphics.HCENTER, 29);
        g.drawString(Integer.toString(player.shield), x2 + 15 + 1 + x / 2, y2 + (15 - fontHeight) / 2, Graphics.TOP | Graphics.HCENTER);
        int[] modes = new int[]{3, 4, 5, 1};
        int[] icons = new int[]{32, 33, 34, 31};
        for (int j = 0; j < modes.length; j++) {
            if (rows < 3 + j) {
                return;
            }
            x2 = screenWidth / 2;
            // The four counts form a second column starting at the screen center, one 16 pixel row
            // each, measured from the top of the box.
            y2 = overlayY + (15 + 1) * j + 1;
            drawFrame(g, x2 + 7, y2 + 7, Graphics.VCENTER | Graphics.HCENTER, icons[j]);
            g.drawString(Integer.toString(player.counts[modes[j]]), x2 + 15 + 1 + x / 2, y2 + (15 - fontHeight) / 2, Graphics.TOP | Graphics.HCENTER);
        }
        if (rows < 7) {
            return;
        }
        y2 = overlayY + 64 + 1;
        g.drawString(lab, overlayX + w / 2, y2, Graphics.TOP | Graphics.HCENTER);
        if (rows < 8) {
            return;
        }
        y2 += fontHeight + 1;
        g.drawString(scoreLabel, overlayX + w / 2, y2, Graphics.TOP | Graphics.HCENTER);
    }

    private final void paintSidePanel(Graphics g) {
        // Side panel is drawn only when the screen is more than 30 pixels wider than the level.
        int w2 = screenWidth - levelWidth;
        if (w2 <= 30) {
            return;
        }
        g.setColor(0);
        g.fillRect(levelWidth, 0, w2, bottomY);
        g.setColor(0x21f300);
        g.drawRect(levelWidth, 0, w2 - 1, bottomY - 1);
        int w = font.stringWidth("99");
        var image = getImage(4);
        if (image == null) {
            return;
        }
        int h = 15 + w;
        var paneH = 31;
        var paneH2 = 32 + fontHeight * 7 + 2;
        // paneH3 spreads the seven rows below the portrait over the panel height.
        var paneH3 = (bottomY - paneH2) / 7 + fontHeight - 1;
        var time = elapsedTime / 10;
        var lab = getLabel(0);
        var timeText = "" + (time / 60) + ':';
        if (time % 60 < 10) {
            timeText += '0';
        }
        timeText += Integer.toString(time % 60);
        var scoreLabel = "" + score;
        int left1 = levelWidth + w2 / 2;
        drawFrame(g, image, levelWidth + (w2 - h) / 2, 1, Graphics.TOP | Graphics.LEFT, image.getWidth() / 2
                + (image.getWidth() / 2 - h) / 2, (image.getHeight() - paneH) / 2, h, paneH, 0);
        int regionLeft = levelWidth + (w2 - 15 - 1 - w) / 2;
        int regionLeft2 = 15 + 1 + w / 2;
        int y2 = paneH + paneH3 - fontHeight + 5;
        drawFrame(g, regionLeft + 7, y2 + 7, Graphics.VCENTER | Graphics.HCENTER, 30);
        g.drawString(Integer.toString(player.health), regionLeft + regionLeft2,
                y2 + (15 - fontHeight) / 2, Graphics.TOP | Graphics.HCENTER);
        y2 += paneH3;
        drawFrame(g, regionLeft + 7, y2 + 7, Graphics.VCENTER | Graphics.HCENTER, 29);
        g.drawString(Integer.toString(player.shield), regionLeft + regionLeft2,
                y2 + (15 - fontHeight) / 2, Graphics.TOP | Graphics.HCENTER);
        int[] modes = new int[]{3, 4, 5, 1};
        int[] icons = new int[]{32, 33, 34, 31};
        for (int i = 0; i < modes.length; i++) {
            y2 += paneH3;
            drawFrame(g, regionLeft + 7, y2 + 7, Graphics.VCENTER
                    | Graphics.HCENTER, icons[i]);
            g.drawString(Integer.toString(player.counts[modes[i]]), regionLeft
                    + regionLeft2, y2 + (15 - fontHeight) / 2, Graphics.TOP | Graphics.HCENTER);
        }
        y2 += paneH3;
        // For the first 5 time units, label 0 is shown instead of the clock.
        if (time < 5) {
            g.drawString(lab, left1, y2, Graphics.TOP | Graphics.HCENTER);
            return;
        }
        g.drawString(timeText, left1, y2, Graphics.TOP | Graphics.HCENTER);
    }

    private final void paintMenu(Graphics g) {
        // Nothing is drawn while the menu is closed. Otherwise m visits the root, then menuIndex
        // if it is a submenu, then stops; with menuIndex 0 only the root is drawn.
        if (menuIndex < 0) {
            return;
        }
        // The root menu is drawn first, then the open submenu on top of it.
        for (int m = 0; m >= 0; m = (m != menuIndex ? menuIndex : -1)) {
            int w = 0;
            for (int i = menuItems[m].length - 1; i >= 0; i--) {
                w = Math.max(w, font.stringWidth(getLabel(menuItems[m][i][0])));
            }
            w += 3 * 2;
            int h = menuItems[m].length * fontHeight + 3;
            int x = (screenWidth - w) / 2;
            int y = (screenHeight - h) / 2;
            g.setColor(0);
            g.fillRect(x + 1, y + 1, w - 1, h - 1);
            g.setColor(0x21f300);
            g.drawRect(x, y, w, h);
            y += 2;
            // Render every submenu item as a label row, highlighting selection where appropriate.
            for (int row = 0; row < menuItems[m].length; row++) {
                g.setColor(0x21f300);
                // While a submenu is open, the root row with the submenu's number stays
                // highlighted. This relies on submenu n being opened from root row n.
                if (m == menuIndex && row == menuCursor || m != menuIndex && row == menuIndex) {
                    g.fillRect(x + 2, y, w - 3, fontHeight);
                    g.setColor(0);
                }
                g.drawString(getLabel(menuItems[m][row][0]), screenWidth / 2, y, Graphics.TOP | Graphics.HCENTER);
                y += fontHeight;
            }
        }
    }

    public final void update() {
        // Initial setup for this screen.
        running = false;
        stopMusic();
        menuIndex = -1;
        // Indexed by saveData[2], which must be 0, 1 or 2.
        final int[] speeds = new int[]{900, 500, 300};
        Actor.speedPercent = speeds[saveData[2]];
        loadLabels("game_messages.txt");
        setSoftKeys(null, null);
    }

    private final void resetGame() {
        // Reset everything and build the level.
        // Enemy health depends on difficulty level.
        int[] baseHealth = new int[]{10, 4, 4, 20, 10, 50, 20};
        if (Actor.maxHealth == null) {
            Actor.maxHealth = new int[baseHealth.length];
        }
        for (int i = baseHealth.length - 1; i >= 0; i--) {
            if (Actor.isEnemy(i)) {
                // Enemy health scales by (2 + saveData[2]) / 2, so a base of 20 becomes 20, 30 or
                // 40.
                Actor.maxHealth[i] = baseHealth[i] * (2 + saveData[2]) / 2;
            } else {
                Actor.maxHealth[i] = baseHealth[i];
            }
        }
        difficulty = saveData[2] + 1;
        // State 21 plays a loaded mission (mode 0) with a time bonus of 300 and a level bonus of
        // 4000 per difficulty step. Other states generate a random level (mode 1) with no bonuses.
        if (state == STATE_MISSION) {
            mode = 0;
            timeBonus = 5 * 60 * difficulty;
            levelBonus = 80 * 50 * difficulty;
        } else {
            mode = 1;
            timeBonus = 0;
            levelBonus = 0;
        }
        hudDirty = true;
        scrollY = screenHeight;
        initSprites();
        Actor.loadObjects();
        Actor.loadEffects();
        // Cached score breakdown and session status.
        for (int i = stats.length - 1; i > 0; i--) {
            // stats[0] is not cleared by this loop.
            stats[i] = 0;
        }
        initLevelBuffers();
        rewardTotal = 0;
        elapsedTime = 0;
        bonusPending = false;
        scoreDeltaTimer = 0;
        lastScoreDelta = 0;
        endTimer = -1;
        messageTimer = -1;
        paused = false;
        running = true;
        // The title is shown only while lives remain; tick spends one life when FIRE leaves it.
        if (lives > 0) {
            showingTitle = true;
            setSoftKeys(null, helpCommand);
        } else {
            showingTitle = false;
            setSoftKeys(exitCommand, null);
        }
    }

    private final void initSprites() {
        // Load the actor frame and move tables.
        Actor.loadFrames();
        Actor.loadMoves();
    }

    private final void generateLevel() {
        // Basic constants and arena.
        levelWidth = screenWidth;
        levelHeight = bottomY;
        flatLevel = false;
        renderedTop = levelHeight;
        scrollY = levelHeight - bottomY;
        // One tile row per 16 pixels plus spare rows for a 45 pixel overhang, and one column per
        // 32 pixels. bottomY 160 and a 176 pixel width give 13 rows of 6.
        if ((tileIndexes == null) || (tileIndexes.length < ((levelHeight + 45 - 1) / 16) + 1)) {
            tileIndexes = new int[((levelHeight + 45 - 1) / 16) + 1][];
            for (int j = tileIndexes.length - 1; j >= 0; j--) {
                tileIndexes[j] = new int[((Math.max(120, screenWidth) - 1) / 32) + 1];
            }
        }
        fillTileIndexes();
        // Optionally place a row of barrier objects at a random spot.
        int i;
        int barrierCount;
        int barrierx = 0;
        int barriery = 0;
        // Half the time a row of 3 or 4 barrier pieces, 15 pixels apart, is placed at least 25
        // pixels from both sides.
        if (randomInt(2) == 0) {
            Actor a = new Actor();
            a.spawnObject(0, 0, 50);
            barrierCount = 3 + randomInt(2);
            barrierx = 25 + randomInt(levelWidth - 50 - barrierCount * 15);
            barriery = 40 + randomInt((levelHeight - 50 - 8 - 15)) + 8;
            for (i = 0; i < barrierCount; i++) {
                a = new Actor();
                a.spawnObject(barrierx + i * 15, barriery, 50 + randomInt(2));
                addSprite(a, 3);
            }
        }
        // Generate background tiles and decoration items for the generated level.
        updateLevelBuffer();
        // updateLevelBuffer has just built the cache for the whole screen, because scrollY was
        // below renderedTop, so these items are painted straight into it.
        spawnItems(0, levelHeight);
        // Try 30 obstacles, skipping those too close to an existing one.
        i = 30;
        while (i > 0) {
            Actor a = new Actor();
            a.spawnObject(0, 0, 38 + randomInt(4));
            // Levels too narrow for the 25 pixel margins put the obstacle at the left or right
            // edge.
            if (levelWidth - 50 - a.width > 0) {
                a.posX = 25 + randomInt(levelWidth - 50 - a.width);
            } else if (randomInt(2) == 0) {
                a.posX = 0;
            } else {
                a.posX = (levelWidth - a.width);
            }
            a.posY = 33 + a.height + randomInt(levelHeight - 15 - 36 - a.height);
            boolean ok = true;
            // An obstacle is skipped when its box, grown by 25 pixels sideways and 18 pixels
            // vertically, meets an existing layer-3 actor, barriers included.
            for (int j = 0; ok && (j < layers[3].length) && (layers[3][j] != null); j++) {
                Actor b;
                if (((b = layers[3][j]).posX - 25 < a.posX + a.width)
                        && (a.posX - 25 < b.posX + b.width)
                        && (b.posY - b.height - 18 < a.posY) && (a.posY - a.height - 18 < b.posY)) {
                    ok = false;
                }
            }
            if (ok) {
                addSprite(a, 3);
            }
            i--;
        }
        // Create the player at a random free position.
        Actor a = new Actor();
        a.spawn(0, 0, 0, 0);
        a.posX = 20 + randomInt(levelWidth - 40 - a.width);
        a.posY = 20 + a.height + randomInt(levelHeight - 40 - a.height);
        // Retries until moveTo accepts the spot, so some free room for the player must exist
        // inside the 20 pixel margins.
        while (!a.moveTo(a.posX, a.posY, a.width, a.height, false)) {
            a.posX = 20 + randomInt(levelWidth - 40 - a.width);
            a.posY = 20 + a.height + randomInt(levelHeight - 40 - a.height);
        }
        player = a;
        addSprite(a, 4);
        score = 0;
    }

    private final void initLevelBuffers() {
        // Clear the image cache for the new session, then allocate images and arrays once.
        clearImageCache();
        // Images are allocated once and keep the size of the first screen. The cache is 10 rows
        // taller than the play area.
        int w = Math.max(120, screenWidth);
        if (levelImage == null) {
            levelImage = Image.createImage(w, bottomY + 10);
            levelGraphics = levelImage.getGraphics();
        }
        if (backBufferImage == null) {
            backBufferImage = Image.createImage(levelImage.getWidth(), levelImage.getHeight());
        }
        if (hudImage == null) {
            hudImage = Image.createImage(screenWidth, screenHeight - bottomY);
            hudGraphics = hudImage.getGraphics();
        }
        scrollY = 0;
        // Keep enough layer buckets so actors are painted in correct relative Y order.
        layers = new Actor[6][];
        for (int i = layers.length - 1; i >= 0; i--) {
            layers[i] = new Actor[10];
        }
        backLayers = new Actor[6][];
        // Counts of deferred actors per layer.
        backLayerCounts = new int[backLayers.length];
        for (int i = backLayers.length - 1; i >= 0; i--) {
            backLayers[i] = new Actor[10];
            backLayerCounts[i] = 0;
        }
        // Actor shares the same outer array, so buckets regrown by addSprite stay visible to it.
        Actor.actorBuckets = layers;
        // Prepare level now.
        if (mode == 1) {
            generateLevel();
        } else {
            loadLevel();
        }
    }

    private static final void fillTileIndexes() {
        // Assign a random tile type to each cell and paint the initial background if the image is available.
        for (int r = tileIndexes.length - 1; r >= 0; r--) {
            for (int c = tileIndexes[r].length - 1; c >= 0; c--) {
                tileIndexes[r][c] = randomInt(8);
            }
        }
        if (levelImage != null) {
            paintTileRows(0, levelHeight);
        }
    }

    private static final void paintTileRows(int top, int bottom) {
        // Render only the newly exposed tile band between top and bottom.
        top = (top < renderedTop ? renderedTop : top);
        // The band's top is clipped to the cache top. Its bottom is limited to levelHeight, and
        // only when it reaches past the cache bottom.
        bottom = (bottom > renderedTop + levelImage.getHeight()) ? Math.min(bottom, levelHeight) : bottom;
        var array = Actor.objectInfo;
        var g = levelGraphics;
        if (!flatLevel) {
            // Tiles are 32px apart horizontally; odd columns sit one 16px row lower.
            var tiles = tileIndexes;
            if (tiles != null) {
                // Tiles are drawn anchored at their bottom edge, so rows from one above the band
                // to a few below it are repainted.
                for (int y = Math.min(tiles.length - 1, (bottom + 45 - 1) / 16); y >= Math.max(top / 16 - 1,
                        0); y--) {
                    for (int x = tiles[y].length - 1; x >= 0; x--) {
                        var dx = x * 32 - 9;
                        // Column 3 of row 2 gets its bottom-left corner at x 87, y 63 in level
                        // coordinates, before the renderedTop shift.
                        var dy = (y + 1 + x % 2) * 16 - 1 - 0;
                        var index = tiles[y][x];
                        drawFrame(g, getImage(array[index][0]), dx, dy - renderedTop, Graphics.BOTTOM | Graphics.LEFT, array[index][1],
                                array[index][2], array[index][3], array[index][4], 0);
                    }
                }
            }
        } else {
            // Flat level style just tiles one background frame over the band.
            var tileW = array[8][3];
            var tileH = array[8][4];
            // Starts on a tile boundary in level coordinates, so the pattern stays aligned as the
            // cache moves.
            for (int y = top - renderedTop - top % tileH; y < bottom - renderedTop; y += tileH) {
                for (int x = levelWidth - levelWidth % tileW; x >= 0; x -= tileW) {
                    drawFrame(g, getImage(array[8][0]), x, y, Graphics.TOP | Graphics.LEFT, array[8][1],
                            array[8][2], tileW, tileH, 0);
                }
            }
            // Fill black between facing wall pieces (types 54..59) of layer 3.
            g.setColor(0);
            var gen = layers[3];
            for (int j = 0; j < gen.length && gen[j] != null; j++) {
                if (gen[j].typeId < 54 || gen[j].typeId >= 60 || gen[j].posY - gen[j].height >= bottom) {
                    continue;
                }
                int starty = gen[j].posY;
                int k = 0;
                // Find the facing wall piece on the same row.
                boolean left = (gen[j].typeId < 57);
                // Pieces 54..56 look for a 57..59 piece on the same posY at or right of their
                // right edge. Pieces 57..59 look for a 54..56 piece to their left.
                int minx = 0;
                int maxx = levelWidth;
                if (left) {
                    minx = gen[j].posX + gen[j].width;
                } else {
                    maxx = gen[j].posX;
                }
                for (k = 0; (k < gen.length) && (gen[k] != null) && (j == k || gen[k].posY != starty || (left
                        && (gen[k].typeId < 57 || gen[k].typeId >= 60 || gen[k].posX < minx))
                        || (!left && (gen[k].typeId < 54 || gen[k].typeId >= 57
                        || gen[k].posX >= maxx))); k++) {
                    ;
                }
                // Skipped when the first match comes earlier in the layer. A piece with no match
                // fills to the level edge.
                if (k <= j) {
                    continue;
                }
                if ((k < gen.length) && (gen[k] != null)) {
                    if ((gen[k].typeId >= 54) && (gen[k].typeId < 57)) {
                        if (maxx > (gen[k].posX)) {
                            minx = (gen[k].posX + gen[k].width);
                        }
                    } else if (minx < gen[k].posX) {
                        maxx = gen[k].posX;
                    }
                }
                if (minx >= maxx) {
                    continue;
                }
                g.fillRect(minx, starty - renderedTop - gen[j].height + 1, maxx - minx,
                        gen[j].height);
            }
        }
    }

    private final void spawnItems(int top, int bottom) {
        // Create decoration items where randomization is used for variety.
        var num = (bottom - top) * levelWidth;
        var count = 0;
        // About one item per 64x64 pixel area, with the remainder as a random chance.
        count = num / (64 * 64);
        // One item per 4096 square pixels, with the remainder as the chance of one more. A 30
        // pixel band of a 176 pixel level gives 1 item plus a 1184 in 4096 chance of a second.
        if (randomInt(64 * 64) < num % (64 * 64)) {
            count++;
        }
        while (count > 0) {
            var item = new Actor();
            item.spawnObject(0, 0, 9 + randomInt(3));
            item.posX = randomInt(levelWidth - item.width);
            item.posY = top + randomInt(bottom - top);
            addSprite(item, 0);
            count--;
        }
        // Random background props.
        if ((mode == 0) || (randomInt(10) != 0)) {
            // Props are always added in loaded missions and 9 times in 10 otherwise. Props are
            // spaced 0 to 9 pixels apart in Y, so two may share a row.
            var y = top + randomInt(5);
            while (y < bottom) {
                var item = new Actor();
                item.spawnObject(randomInt(levelWidth), y, 13 + randomInt(4));
                addSprite(item, 0);
                y += randomInt(10);
            }
        }
        // Then another sparse set of items.
        count = num / (64 * 64);
        if (randomInt(64 * 64) < num % (64 * 64)) {
            count++;
        }
        while (count > 0) {
            var item = new Actor();
            item.spawnObject(0, 0, 17 + randomInt(7));
            item.posX = randomInt(levelWidth - item.width);
            item.posY = top + randomInt(bottom - top);
            addSprite(item, 0);
            count--;
        }
    }

    // Parse serialized Actor records from binary file packaged with the midlet.
    private final void loadLevel() {
        Actor a = null;
        // Any exception inside, a missing resource included, ends loading and keeps what was read.
        // The cache and the player are still set up below.
        try {
            var is = new DataInputStream(
                    new ByteArrayInputStream(Application.loadResource("level" + GameScreen.missionIndex
                            + ".bin")));
            // Header: one byte of width, a short height raised to at least bottomY, and a style
            // byte where 0 selects the flat style.
            levelWidth = is.readByte();
            var height = is.readShort();
            levelHeight = Math.max(height, bottomY);
            var style = is.readByte();
            flatLevel = style == 0;
            if (!flatLevel && (tileIndexes == null || tileIndexes.length < ((levelHeight + 45 - 1) / 16) + 1)) {
                tileIndexes = new int[((levelHeight + 45 - 1) / 16) + 1][];
                for (int i = tileIndexes.length - 1; i >= 0; i--) {
                    tileIndexes[i] = new int[((Math.max(120, screenWidth) - 1) / 32) + 1];
                }
            }
            // With renderedTop at the level bottom, every record above it goes to the deferred
            // buckets first. updateLevelBuffer below moves the ones inside the view into the
            // active layers.
            renderedTop = levelHeight;
            scrollY = levelHeight - bottomY;
            if (!flatLevel) {
                fillTileIndexes();
            }
            // Read actor records until the stream ends; the end of data shows up as an exception.
            while (true) {
                a = new Actor();
                a.readState(is);
                int layer;
                // Kind-1 records go to layer 0 below type 28, layer 1 from 28 to 36, and layer 3
                // from 37 on. Other records with typeId 0 are skipped, because the player is
                // created afterwards.
                if (a.kind == 1) {
                    if (a.typeId < 28) {
                        layer = 0;
                    } else if (a.typeId < 37) {
                        layer = 1;
                    } else {
                        layer = 3;
                    }
                    addSprite(a, layer);
                } else if (a.typeId != 0) {
                    if (Actor.isEnemy(a.typeId)) {
                        addSprite(a, 5);
                    } else {
                        addSprite(a, 4);
                    }
                }
            }
        } catch (final Exception ex) {
        }
        // Update the cached image and place the player at the bottom center of the level.
        updateLevelBuffer();
        a = new Actor();
        a.spawn(0, 0, 0, 0);
        player = a;
        // Start position at the bottom center, assuming a player 10 pixels wide.
        player.posX = (levelWidth - 10) / 2;
        player.frameIndex = 13;
        player.posY = levelHeight;
        addSprite(a, 4);
        // Score carries over from the previous mission's record.
        score = GameScreen.getScore(GameScreen.missionIndex - 1);
        GameScreen.loadLevelState(GameScreen.missionIndex - 1);
    }

    // Spawns an enemy at the level edge away from the player. The enemy cap and variety grow with stats[2].
    private final void spawnEnemy() {
        var count = 0;
        for (int i = 0; layers[5] != null && i < layers[5].length; i++) {
            if (layers[5][i] != null) {
                count++;
            }
        }
        // Cap active enemies based on stats[2].
        var num = stats[2];
        // Layer 5 may hold up to 1 + stats[2] / 20 actors before another is spawned; a stats[2] of
        // 45 gives 3. Every entry counts, not only enemies.
        if (count < 1 + num / 20) {
            Actor enemy = new Actor();
            enemy.spawn(0, 0, 2, 2);
            var dx = player.posX + player.width / 2 - levelWidth / 2;
            var dy = player.posY - player.height / 2 - levelHeight / 2;
            var posx = 0;
            var posy = 0;
            var modeCount = Math.min(1 + num / 3, 5);
            // Along whichever axis the player is farther from the level center, the enemy enters
            // on the opposite edge.
            if (Math.abs(dy) > Math.abs(dx)) {
                posx = randomInt(levelWidth - enemy.width);
                if (dy > 0) {
                    posy = enemy.height + 15;
                } else {
                    posy = levelHeight;
                }
            } else {
                posy = randomInt(levelHeight - enemy.height);
                if (dx > 0) {
                    posx = 0;
                } else {
                    posx = levelWidth - enemy.width;
                }
            }
            // Modes are drawn from 0 to modeCount - 1 with 2 skipped. A stats[2] of 6 gives the choices
            // 0, 1 and 3.
            num = randomInt(modeCount);
            if (num >= 2) {
                num++;
            }
            enemy.mode = num;
            // A spot rejected by moveTo skips this tick's spawn.
            if (enemy.moveTo(posx, posy, enemy.width, enemy.height, false)) {
                addSprite(enemy, 5);
            }
        }
    }

    private final void paintTitle(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, screenWidth, screenHeight);
        var h = fontHeight;
        var h2 = Math.min(20, (screenHeight - 4 * h) / 3);
        var d2 = Math.max((screenHeight - 3 * h2 - 4 * h) / 6, 0);
        // j takes 0, 2, 4, 6 and 8, placing digits 1, 3, 5, 7 and 9 on a 3 by 3 keypad grid with
        // labels 5 to 9 under their boxes.
        for (var j = 0; j < 9; j += 2) {
            var x = (1 + j % 3) * screenWidth / 4;
            var y = (d2 + (j / 3) * (h2 + d2 + h));
            g.setColor(0x21f300);
            if (j % 2 == 0) {
                var lab = getLabel(5 + j / 2);
                var w = font.stringWidth(lab);
                var xlab = (x - w / 2);
                // Labels are kept inside the screen width.
                if (xlab < 0) {
                    xlab = 0;
                }
                if (xlab + w >= screenWidth) {
                    xlab = screenWidth - w - 1;
                }
                g.drawString(lab, xlab, y + h2 + 1, Graphics.TOP | Graphics.LEFT);
                g.drawRect(x - h2 / 2, y, h2, h2);
                g.drawRect(x - h2 / 2 + 1, y + 1, h2 - 2, h2 - 2);
            }
            g.drawString(Integer.toString(j + 1), x, y + ((h2 - fontHeight) / 2), Graphics.TOP | Graphics.HCENTER);
        }
        g.setColor(0x21f300);
        g.fillRect(0, screenHeight - 2 * d2 - fontHeight, screenWidth, 1);
        if (!running) {
            g.drawString(getLabel(4), screenWidth / 2, screenHeight - d2, Graphics.BOTTOM
                    | Graphics.HCENTER);
        }
    }

    // Master paint coordinator for title vs running screen.
    public final void paint(Graphics g) {
        if (!running || showingTitle) {
            paintTitle(g);
            return;
        }
        paintLevel(g);
        if (paused) {
            paintScoreBox(g);
        }
        paintMenu(g);
    }

    public final void tick() {
        // Stop vibration unless a refresh was requested.
        if (!refreshRequested) {
            stopVibrate();
        }
        // Cleared every tick, so a request keeps vibration going only for the tick in which it was
        // set.
        refreshRequested = false;
        if (!running) {
            // Show title screen for a few time units before accepting action.
            if (stateTicks > 3) {
                // The title stays up for four ticks before resetGame builds the level.
                resetGame();
            }
            return;
        }
        // Wait for player to start the game in title state (fire key).
        if (showingTitle) {
            if (Actor.keyCode != Canvas.FIRE) {
                return;
            }
            lives--;
            showingTitle = false;
            Actor.keyCode = 0;
            setSoftKeys(exitCommand, null);
        }
        // Navigate in pause menu.
        if (menuIndex >= 0) {
            switch (Actor.keyCode) {
                case Canvas.UP:
                    if (menuCursor > 0) {
                        menuCursor--;
                    } else {
                        menuCursor = menuItems[menuIndex].length - 1;
                    }
                    break;
                case Canvas.DOWN:
                    if (menuCursor < menuItems[menuIndex].length - 1) {
                        menuCursor++;
                    } else {
                        menuCursor = 0;
                    }
                    break;
                // Every FIRE that does not open a submenu falls through to the -20 case. At the
                // root that closes the menu; in a submenu it returns to the root.
                case Canvas.FIRE:
                    if (menuItems[menuIndex][menuCursor][1] < 0) {
                        // Negative values represent the submenu ID index.
                        menuIndex = -menuItems[menuIndex][menuCursor][1];
                        menuCursor = 0;
                        break;
                    } else if (menuItems[menuIndex][menuCursor][1] > 0) {
                        // Positive values represent settings actions.
                        switch (menuItems[menuIndex][menuCursor][1]) {
                            case 1:
                                saveData[6] = 0;
                                saveRecord();
                                break;
                            case 2:
                                saveData[6] = 1;
                                saveRecord();
                                break;
                            case 3:
                                saveData[7] = 0;
                                saveRecord();
                                break;
                            case 4:
                                saveData[7] = 1;
                                saveRecord();
                                break;
                            case 5:
                                // State 100 is only requested here; the fall-through still closes
                                // the menu in this same tick.
                                pendingState = 100;
                                break;
                        }
                    }
                    // Any other selection leaves the current menu.
                case -20:
                    if (menuIndex == 0) {
                        menuIndex = -1;
                        setSoftKeys(exitCommand, null);
                    } else {
                        // Selects the root row of the submenu just left; submenu n is opened from
                        // root row n.
                        menuCursor = menuIndex;
                        menuIndex = 0;
                    }
                    break;
            }
            Actor.keyCode = 0;
            return;
        }
        // Open the pause menu.
        if (Actor.keyCode == -20) {
            menuIndex = 0;
            menuCursor = 0;
            Actor.keyCode = 0;
            setSoftKeys(leftCommand, okCommand);
            return;
        }
        // KEY_POUND toggles saveData[6] just like menu actions 1 and 2. Music stops when the value
        // becomes 1, and label 19 or 18 is shown.
        if (endTimer < 0 && (Actor.keyCode == Canvas.KEY_POUND)) {
            if (saveData[6] == 0) {
                saveData[6] = 1;
                stopMusic();
                message = getLabel(19);
            } else {
                saveData[6] = 0;
                message = getLabel(18);
            }
            saveRecord();
            messageTimer = 0;
            Actor.keyCode = 0;
        }
        if (paused) {
            return;
        }
        // Advance the level clock.
        if (endTimer < 0) {
            // Every 10 ticks the time bonus drops by 2 per difficulty step. A start of 300 per
            // step lasts 150 drops, which is 1500 ticks at any difficulty.
            elapsedTime++;
            // Update combined time bonus.
            if (elapsedTime % 10 == 0 && timeBonus > 0) {
                timeBonus = Math.max(timeBonus - 2 * difficulty, 0);
            }
        }
        // Advance layers.
        for (int i = layers.length - 1; i >= 1; i--) {
            int j = 0;
            while ((layers[i] != null) && (layers[i].length > j) && (layers[i][j] != null)) {
                layers[i][j++].advance();
            }
        }
        // Process layers.
        for (int i = layers.length - 1; i >= 2; i--) {
            int j = 0;
            while ((layers[i] != null) && (layers[i].length > j) && (layers[i][j] != null)) {
                layers[i][j++].tick();
            }
        }
        // Remove actors flagged as removed.
        for (int i = layers.length - 1; i >= 1; i--) {
            int removedCount = 0;
            for (int j = 0; (layers[i] != null) && (layers[i].length > j) && (layers[i][j] != null); j++) {
                if (layers[i][j].removed) {
                    removedCount++;
                    layers[i][j] = null;
                } else if (removedCount > 0) {
                    layers[i][j - removedCount] = layers[i][j];
                    layers[i][j] = null;
                }
            }
        }
        // Create enemies at the edges of the level.
        if (mode == 1) {
            spawnEnemy();
        }
        // Keep layers 4 and 5 sorted by ascending Y.
        for (int i = layers.length - 1; i >= 0; i--) {
            if ((layers[i] != null) && (i >= 4)) {
                for (int j = 1; (j < layers[i].length) && (layers[i][j] != null); ) {
                    if (layers[i][j].posY < layers[i][j - 1].posY) {
                        var a = layers[i][j];
                        layers[i][j] = layers[i][j - 1];
                        layers[i][j - 1] = a;
                        if (j > 1) {
                            j--;
                        }
                    } else {
                        j++;
                    }
                }
            }
        }
        // Control of the end of the level.
        if (mode == 0 && player.posY - player.height < 8 * 5 && player.health > 0
                && endTimer < 0) {
            // In loaded missions the level ends once the living player's top passes above y 40.
            endTimer = 0;
            bonusPending = true;
        }
        // Show the end-of-level message.
        if (endTimer == 0) {
            String m = null;
            if (player.health <= 0) {
                m = getLabel(2);
            } else {
                m = getLabel(3);
            }
            // On first display, settle the bonuses and record the score.
            if (message == null || m.compareTo(message) != 0) {
                // endTimer is 0 for a single tick, since it is incremented at the end of this one.
                // The bonuses are settled only when the shown message changes.
                setSoftKeys(null, null);
                message = m;
                messageTimer = 0;
                if (bonusPending && mode == 0) {
                    // Add the time and level bonuses, then the stats with negative score values.
                    score += timeBonus;
                    score += levelBonus;
                    // Only entries with a negative value in scoreValues are applied here,
                    // multiplied by difficulty.
                    for (int i = 0; i < stats.length; i++) {
                        if (scoreValues[i] < 0) {
                            score -= stats[i] * scoreValues[i] * difficulty;
                        }
                    }
                    // Record the result in the global records for this mission.
                    GameScreen.recordScore(score, GameScreen.missionIndex);
                }
            }
        }
        // Advance/hide the message.
        if (messageTimer >= 0) {
            messageTimer++;
            // Messages hide after 50 ticks, except during the ending, when they stay.
            if ((messageTimer >= 5 * 10) && (endTimer < 0)) {
                messageTimer = -1;
                message = null;
            }
        }
        // Scroll the level to ensure that the character is always on the screen.
        if (player != null) {
            var sY = scrollY;
            var sX = scrollX;
            // Keeps the player's top at least 20 pixels below the top of the view.
            if (player.posY - player.height < sY + 20) {
                sY = player.posY - player.height - 20;
            }
            // When the player is above three quarters of the view height, the view moves a sixth
            // of the way there. posY 400, bottomY 160 and sY 340 give 340 - 10 = 330.
            if (player.posY < sY + 3 * bottomY / 4) {
                sY += (player.posY - 3 * bottomY / 4 - sY) / 6;
            }
            // A level narrower than the screen by less than 30 pixels is centered with a negative
            // scrollX. Wider gaps end with scrollX at 0, leaving room for the side panel.
            if (levelWidth < screenWidth && levelWidth + 30 > screenWidth) {
                sX = (levelWidth - screenWidth) / 2;
            } else {
                // Otherwise a 40 pixel margin is kept on both sides of the player.
                if (player.posX < sX + 2 * 20) {
                    sX = player.posX - 2 * 20;
                }
                if (player.posX + player.width > sX + screenWidth - 2 * 20) {
                    sX = player.posX + player.width - (screenWidth - 2 * 20);
                }
                if (sX + screenWidth > levelWidth) {
                    sX = (levelWidth - screenWidth);
                }
                if (sX < 0) {
                    sX = 0;
                }
            }
            if (sY + bottomY > levelHeight) {
                sY = (levelHeight - bottomY);
            }
            if (sY < 0) {
                sY = 0;
            }
            scrollX = sX;
            scrollY = sY;
            // The cache is rebuilt only when the view has moved above it.
            if (scrollY < renderedTop) {
                updateLevelBuffer();
            }
        }
        // Count down the score delta display.
        if (scoreDeltaTimer > 0) {
            scoreDeltaTimer--;
        }
        // After the end transition, switch the state based on the result of the level.
        if (endTimer > 5 * 10) {
            if (mode == 1) {
                bonusPending = stats[2] > 0;
            }
            pendingState = 12;
            return;
        } else if (endTimer >= 0) {
            endTimer++;
            // Add completion explosion.
            if (GameScreen.missionIndex == 11 && player.health > 0) {
                // Explosions go to random points between y 40 and the view bottom, more than 50
                // pixels from the player's center, counting x plus y distance.
                int i = randomInt(levelWidth);
                int j = 8 * 5 + randomInt(bottomY + scrollY - 8 * 5);
                if (Math.abs(player.posX + player.width / 2 - i) + Math.abs(player.posY - player.height
                        / 2 - j) > 50) {
                    var ef = new Actor();
                    ef.spawnEffect(i, j, 10, 7);
                    ef.frame = 3;
                    addSprite(ef, 2);
                }
            }
        }
    }

    // Centralized score increment to show delta indicator.
    public static final void addScore(int arg) {
        // paintLevel shows this amount for 10 ticks.
        score += arg;
        lastScoreDelta = arg;
        scoreDeltaTimer = 10;
    }

    public final void onKeyPressed(final int key) {
        // Game screen key input.
        if (!running) {
            return;
        }
        if (endTimer < 0) {
            // NUM1 toggles the score box unless the menu is open or the ending is running. While
            // paused, only -20 unpauses and the player gets no keys. Resetting pauseTime restarts
            // the row animation.
            if (key == (Canvas.KEY_NUM1) && menuIndex < 0) {
                pauseTime = stateTicks;
                paused = !paused;
                return;
            }
            if (paused) {
                if (key == -20) {
                    pauseTime = stateTicks;
                    paused = !paused;
                }
            } else {
                player.onKeyPressed(key);
            }
        }
    }

    public final void onKeyReleased() {
        if (!running) {
            return;
        }
        player.onKeyReleased();
    }
}
