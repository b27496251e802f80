/*
 * Shows a client-side grid of 8 by 5 result icons, filled from recipe-list packets sent by the
 * server. init asks the server for a list through a menu button click. applyRecipeList then
 * replaces or extends the stored entries and caches each entry's lower-cased display name by its
 * index, and applyFilter rebuilds the visible subset from the search text. scroll counts rows and
 * is clamped to 0..getMaxRowOffset whenever the filtered list changes. Clicking a result sends
 * that entry's server index as a button id, with an offset added while Shift is held.
 */
package net.dalsavio.easycrafting.client;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.dalsavio.easycrafting.menu.EasyCraftingMenu;
import net.dalsavio.easycrafting.network.RecipeListPayload;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;

import org.lwjgl.glfw.GLFW;

/**
 * A compact recipe browser that receives recipe previews from the server in chunks.
 */
public class EasyCraftingScreen extends AbstractContainerScreen<EasyCraftingMenu> {

    private static final ResourceLocation GUI_TEXTURE =
            ResourceLocation.fromNamespaceAndPath("easycrafting", "textures/gui/easycraftinggui.png");

    private static final int GRID_COLS = 8;
    private static final int GRID_ROWS = 5;
    private static final int GRID_X = 8;
    private static final int GRID_Y = 18;
    /**
     * Cells are 18 pixels apart but icons are 16 wide, leaving a 2-pixel gap that neither hover
     * nor click hits.
     */
    private static final int CELL = 18;

    private EditBox searchBox;
    private final List<RecipeListPayload.Entry> serverEntries = new ArrayList<>();
    private final List<RecipeListPayload.Entry> filteredEntries = new ArrayList<>();
    /**
     * Keyed by the server's entry index, not by list position, and cleared only by a packet that
     * is not an append.
     */
    private final Map<Integer, String> normalizedSearchNames = new HashMap<>();
    /**
     * Starts true, so results cannot be clicked before the first packet clears it.
     */
    private boolean searchingRecipes = true;
    private boolean scrollbarDragging;
    /**
     * Reset on every background pass and read by render afterwards, so the tooltip vanishes once
     * the pointer leaves an icon.
     */
    private ItemStack hoveredResultStack = ItemStack.EMPTY;

    /**
     * First visible row; the first drawn entry is scroll * 8, so scroll 2 starts at entry 16.
     */
    private int scroll;

    public EasyCraftingScreen(EasyCraftingMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title);
        this.imageWidth = 176;
        this.imageHeight = 235;
        this.inventoryLabelY = 10000;
        this.titleLabelY = 6;
    }

    @Override
    protected void init() {
        super.init();

        searchBox = new EditBox(font, leftPos + 83, topPos + 5, 87, 12,
                Component.translatable("screen.easycrafting.search"));
        searchBox.setBordered(false);
        searchBox.setMaxLength(48);
        searchBox.setTextColor(0xFFFFFF);
        searchBox.setHint(Component.translatable("screen.easycrafting.search"));
        searchBox.setCanLoseFocus(true);
        // Any edit in the search box jumps back to the top row and refilters.
        searchBox.setResponder(text -> {
            scroll = 0;
            applyFilter();
        });
        addRenderableWidget(searchBox);
        setInitialFocus(searchBox);
        requestRefresh();
    }

    @Override
    protected void renderBg(GuiGraphics graphics, float partialTick, int mouseX, int mouseY) {
        graphics.blit(GUI_TEXTURE, leftPos, topPos, 0, 0, imageWidth, imageHeight);
        // With imageWidth 176 this is 79, so the search field's backdrop comes from the same x in
        // the texture strip at v 244.
        int searchU = imageWidth - 90 - 7;
        graphics.blit(GUI_TEXTURE, leftPos + searchU, topPos + 4, searchU, 244, 90, 12);

        int maxRow = getMaxRowOffset();
        // Uses the thumb sprite at u 12 instead of 0 when the whole list fits.
        int scrollTexX = maxRow == 0 ? 12 : 0;
        // The thumb travels 73 pixels: fraction 0 puts it at y 17 and fraction 1 at y 90, so its
        // 16-pixel bottom reaches 106, the end of the click area.
        int thumbY = topPos + 17 + (int) (getScrollFraction() * 73.0f);
        graphics.blit(GUI_TEXTURE, leftPos + 156, thumbY, scrollTexX, 240, 12, 16);

        hoveredResultStack = ItemStack.EMPTY;
        int offset = scroll * GRID_COLS;
        for (int i = 0; i < GRID_COLS * GRID_ROWS; i++) {
            int index = i + offset;
            int col = i % GRID_COLS;
            int row = i / GRID_COLS;
            int x = leftPos + GRID_X + col * CELL;
            int y = topPos + GRID_Y + row * CELL;

            // Slots past the end of the filtered list are left empty.
            if (index < filteredEntries.size()) {
                ItemStack stack = filteredEntries.get(index).stack();
                graphics.renderItem(stack, x, y);
                graphics.renderItemDecorations(font, stack, x, y);

                if (mouseX >= x && mouseX < x + 16 && mouseY >= y && mouseY < y + 16) {
                    hoveredResultStack = stack;
                    graphics.fill(x, y, x + 16, y + 16, 0x80FFFFFF);
                }
            }
        }
    }

    @Override
    protected void renderLabels(GuiGraphics graphics, int mouseX, int mouseY) {
        String title = searchingRecipes ? "Searching..." : "Easy Crafting";
        graphics.drawString(font, title, 7, 6, 0x404040, false);
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        super.render(graphics, mouseX, mouseY, partialTick);
        renderTooltip(graphics, mouseX, mouseY);
        if (!hoveredResultStack.isEmpty()) {
            graphics.renderTooltip(font, hoveredResultStack, mouseX, mouseY);
        }
    }

    public void applyRecipeList(RecipeListPayload payload) {
        // Packets for any other container id, such as an earlier menu, are ignored.
        if (payload.containerId() != menu.containerId) {
            return;
        }
        searchingRecipes = payload.searching();
        if (!payload.append()) {
            serverEntries.clear();
            normalizedSearchNames.clear();
        }
        // A non-append packet that is still searching only clears the list and sets the searching
        // flag; append chunks and the final non-searching packet add entries.
        if (!payload.searching() || payload.append()) {
            serverEntries.addAll(payload.entries());
            for (RecipeListPayload.Entry e : payload.entries()) {
                normalizedSearchNames.put(e.index(), e.stack().getHoverName().getString().toLowerCase(Locale.ROOT));
            }
        }
        // A complete packet ends the searching state even if its searching flag is set.
        if (payload.complete()) {
            searchingRecipes = false;
        }
        applyFilter();
    }

    private void applyFilter() {
        filteredEntries.clear();
        // Before init the search box is null and the empty query lets every entry through.
        String query = searchBox == null ? "" : searchBox.getValue().trim().toLowerCase(Locale.ROOT);
        for (RecipeListPayload.Entry e : serverEntries) {
            if (query.isEmpty()) {
                filteredEntries.add(e);
                continue;
            }
            // Substring match on the cached name; an entry with no cached name matches only the
            // empty query.
            String name = normalizedSearchNames.getOrDefault(e.index(), "");
            if (name.contains(query)) {
                filteredEntries.add(e);
            }
        }
        // Clamped after filtering, so 100 entries scrolled to row 8 fall back to row 0 when the
        // filter leaves 10.
        scroll = Mth.clamp(scroll, 0, getMaxRowOffset());
    }

    private int getMaxRowOffset() {
        // Ceiling division: 41 entries make 6 rows, giving a maximum offset of 1.
        int rows = (filteredEntries.size() + GRID_COLS - 1) / GRID_COLS;
        return Math.max(0, rows - GRID_ROWS);
    }

    private float getScrollFraction() {
        int max = getMaxRowOffset();
        // Returns 0 when nothing scrolls, which also avoids dividing by zero.
        return max == 0 ? 0.0f : (float) scroll / max;
    }

    private void requestRefresh() {
        if (minecraft != null && minecraft.gameMode != null) {
            // Button id 9000 asks the server to rebuild the recipe list.
            minecraft.gameMode.handleInventoryButtonClick(menu.containerId, EasyCraftingMenu.REFRESH_BUTTON_ID);
        }
    }

    private int getResultIndexAt(double mouseX, double mouseY) {
        int relX = (int) mouseX - leftPos - GRID_X;
        int relY = (int) mouseY - topPos - GRID_Y;
        // Outside the 144 by 90 pixel grid there is no result.
        if (relX < 0 || relY < 0 || relX >= GRID_COLS * CELL || relY >= GRID_ROWS * CELL) {
            return -1;
        }
        int col = relX / CELL;
        int row = relY / CELL;
        int inCellX = relX % CELL;
        int inCellY = relY % CELL;
        // Clicks in the 2-pixel gap between icons select nothing.
        if (inCellX >= 16 || inCellY >= 16) {
            return -1;
        }
        // With scroll 1 and an in-grid point at x 40 and y 20, this gives column 2 and row 1, so
        // index 8 + 8 + 2 = 18; the caller checks it against the list size.
        return scroll * GRID_COLS + row * GRID_COLS + col;
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        if (button == 0) {
            // This is the scrollbar track, x 156 to 167 and y 17 to 105; clicking there jumps the
            // thumb to the pointer and starts a drag.
            if (mouseX >= leftPos + 156 && mouseX < leftPos + 168
                    && mouseY >= topPos + 17 && mouseY < topPos + 17 + 89) {
                scrollbarDragging = true;
                updateScrollFromMouse(mouseY);
                return true;
            }

            // While the server is still searching, clicks on results do nothing.
            if (!searchingRecipes) {
                int index = getResultIndexAt(mouseX, mouseY);
                if (index >= 0 && index < filteredEntries.size()
                        && minecraft != null && minecraft.gameMode != null) {
                    // Sends the entry's server index, not its filtered position, so the server can
                    // identify the recipe whatever filter is active.
                    int buttonId = filteredEntries.get(index).index();
                    if (Screen.hasShiftDown()) {
                        // Offset marks a shift-click craft.
                        buttonId += EasyCraftingMenu.CRAFT_MAX_BUTTON_OFFSET;
                    }
                    minecraft.gameMode.handleInventoryButtonClick(menu.containerId, buttonId);
                    return true;
                }
            }
        }
        return super.mouseClicked(mouseX, mouseY, button);
    }

    @Override
    public boolean mouseDragged(double mouseX, double mouseY, int button, double dragX, double dragY) {
        if (scrollbarDragging && button == 0) {
            updateScrollFromMouse(mouseY);
            return true;
        }
        return super.mouseDragged(mouseX, mouseY, button, dragX, dragY);
    }

    @Override
    public boolean mouseReleased(double mouseX, double mouseY, int button) {
        if (scrollbarDragging && button == 0) {
            scrollbarDragging = false;
            return true;
        }
        return super.mouseReleased(mouseX, mouseY, button);
    }

    private void updateScrollFromMouse(double mouseY) {
        int max = getMaxRowOffset();
        if (max <= 0) {
            scroll = 0;
            return;
        }
        // The 7.5 offset puts the thumb's middle under the pointer; with max 4, a pointer 44
        // pixels below topPos + 17 gives a fraction of 0.5 and row 2. Points above or below the
        // track clamp to 0 or max.
        float frac = ((float) mouseY - (topPos + 17.0f) - 7.5f) / 73.0f;
        scroll = Mth.clamp(Math.round(frac * max), 0, max);
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        int max = getMaxRowOffset();
        if (max > 0) {
            // Moves one row per wheel event whatever the magnitude, and a positive scrollY moves
            // toward the top.
            scroll = Mth.clamp(scroll - (int) Math.signum(scrollY), 0, max);
            return true;
        }
        return super.mouseScrolled(mouseX, mouseY, scrollX, scrollY);
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        if (keyCode == GLFW.GLFW_KEY_ESCAPE) {
            onClose();
            return true;
        }
        // While the search box has focus it takes every key except Escape, so pressing the
        // inventory key types into it instead of closing the screen.
        if (searchBox != null && searchBox.isFocused()) {
            return searchBox.keyPressed(keyCode, scanCode, modifiers);
        }
        if (minecraft != null && minecraft.options.keyInventory.matches(keyCode, scanCode)) {
            onClose();
            return true;
        }
        return super.keyPressed(keyCode, scanCode, modifiers);
    }
}
