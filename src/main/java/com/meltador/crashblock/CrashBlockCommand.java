/*
 * Handles the crashblock command, which either gives a player a custom block or opens a paged
 * chest GUI of all blocks. A numeric first argument is looked up as an ID, and any other text is
 * matched against block names without regard to case. The list GUI shows 45 entries per page,
 * blocks first and then, when the crashitems addon is connected, flagged items in the slots after
 * them. Each click on an entry gives the item, and the arrow buttons rebuild the whole GUI for the
 * neighbouring page. Tab completion suggests block names.
 */
package com.meltador.crashblock;

import com.meltador.crashblock.data.BlockManager;
import com.meltador.crashblock.data.NormalBlock;
import com.meltador.crashblock.data.NormalBlocks;
import com.meltador.crashcore.net.ConnectionClientHandler;
import com.meltador.crashcore.utilities.ItemStackBuilder;
import com.meltador.crashcore.utilities.gui.ButtonHandler;
import com.meltador.crashcore.utilities.gui.CloseHandler;
import com.meltador.crashcore.utilities.gui.SimpleGui;
import com.meltador.crashitem.data.Item;
import com.meltador.crashitem.data.ItemManager;
import com.meltador.crashitem.data.Items;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Material;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public class CrashBlockCommand implements CommandExecutor, TabCompleter {

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (!sender.hasPermission("crashblock.command.crashblock")) {
            sender.sendMessage("§cYou don't have permission.");
            return true;
        }
        if (!(sender instanceof Player)) {
            sender.sendMessage("§cYou must be a Player.");
            return true;
        }
        final Player p = (Player) sender;
        // With no arguments, or with three or more, the list GUI opens at the first page instead
        // of giving an item.
        if (args.length != 1 && args.length != 2) {
            openList(p, 0);
        } else {
            NormalBlock block = null;
            try {
                int itemID = Integer.parseInt(args[0]);
                // An ID equal to the current counter value is turned down here before any lookup
                // is made.
                if (itemID == NormalBlocks.idCounter.intValue()) {
                    sender.sendMessage("§cInvalid ID.");
                    return true;
                }
                block = NormalBlocks.getNormalBlock(itemID, null);
            } catch (NumberFormatException e) {
                // Text that does not parse as a number is matched by name, and the first block in
                // the map's iteration order whose name matches wins.
                for (NormalBlock b : NormalBlocks.blocks.values()) {
                    if (b.data.name.equalsIgnoreCase(args[0])) {
                        block = b;
                        break;
                    }
                }
            }
            if (block == null) {
                sender.sendMessage("§cItem not existent.");
                return true;
            } else {
                if (args.length == 2) {
                    // An amount that does not parse leaves 0, so "/crashblock stone abc" falls
                    // into the invalid-amount branch, as do 0 and 65.
                    int amount = 0;
                    try {
                        amount = Integer.parseInt(args[1]);
                    } catch (NumberFormatException e) {
                    }
                    if (amount > 0 && amount <= 64) {
                        p.getInventory().addItem(BlockManager.createItem(block, amount));
                    } else {
                        sender.sendMessage("§cInvalid amount");
                        return true;
                    }
                } else {
                    p.getInventory().addItem(BlockManager.createItem(block));
                }
                sender.sendMessage("§aItem givved.");
            }
        }
        return true;
    }

    public void openList(final Player p, final int page) {
        List<NormalBlock> list = new ArrayList<>(NormalBlocks.blocks.values());
        list.sort((a, b) -> Integer.compare(a.data.id, b.data.id));
        // Integer division gives the last zero-based page, so 45 blocks give 0 (one page) and 46
        // give 1. An empty list gives -1/45, which Java truncates to 0.
        int maxPage = (list.size() - 1) / 45;
        SimpleGui gui = new SimpleGui(54, "§4CrashBlocks§r | Page: " + (page + 1) + "/" + (maxPage + 1));
        gui.fill(ItemStackBuilder.Builder(Material.GRAY_STAINED_GLASS_PANE).setDisplayName(" ").build());
        // The index is declared outside the loop so the item loop below can resume from wherever
        // the block loop stopped.
        int i = 45 * page;
        for (; i < Math.min(45 * (page + 1), list.size()); i++) {
            NormalBlock block = list.get(i);
            ItemStack it = BlockManager.createItemButton(block);
            if (it != null) {
                // Taking the index modulo 45 maps each entry into slots 0 to 44 and keeps the
                // bottom row free for the arrows.
                gui.addButton(i % 45, it, new ButtonHandler() {
                    @Override
                    public void onClick(InventoryClickEvent e) {
                        p.getInventory().addItem(BlockManager.createItem(block));
                    }
                });
            }
        }
        gui.setCloseHandler(new CloseHandler() {
            @Override
            public void onClose(InventoryCloseEvent event) {
                gui.close();
            }
        });

        // Items are appended only when the crashitems addon is listed, and only those carrying the
        // seeincustomblocks property.
        if (ConnectionClientHandler.addons.contains("crashitems")) {
            List<Item> items = new ArrayList<>(Items.items.values());
            items.removeIf(a -> !a.data.properties.contains("seeincustomblocks"));
            items.sort((a, b) -> Integer.compare(a.data.id, b.data.id));

            // The page count is recomputed over blocks plus items, so 50 blocks and 10 items give
            // (60 - 1) / 45 = 1, which is two pages.
            maxPage = (list.size() + items.size() - 1) / 45;
            gui.setTitle("§4CrashBlocks§r | Page: " + (page + 1) + "/" + (maxPage + 1));

            // Items follow the blocks, continuing from the slot where the block list ended
            for (; i < Math.min(45 * (page + 1), items.size() + list.size()); i++) {
                // Subtracting the block count turns the combined index into an item index, so with
                // 50 blocks, index 50 is the first item.
                Item item = items.get(i - list.size());
                ItemStack button = ItemManager.createItemButton(item);
                ItemMeta meta = button.getItemMeta();
                List<String> lore = meta.getLore();
                // The tag goes in as the third lore line, so the button's lore must already hold
                // at least two lines.
                lore.add(2, "§6From CrashItem");
                meta.setLore(lore);
                button.setItemMeta(meta);

                gui.addButton(i % 45, button, new ButtonHandler() {
                    @Override
                    public void onClick(InventoryClickEvent e) {
                        p.getInventory().addItem(ItemManager.createItem(item));
                    }
                });
            }
        }

        if (page > 0) {
            // Slots 45 and 53 are the bottom corners of the 54-slot inventory. Each click builds
            // and opens a new GUI for the target page.
            gui.addButton(45, ItemStackBuilder.Builder(Material.ARROW).setDisplayName("§6Previous Page").build(), new ButtonHandler() {
                public void onClick(InventoryClickEvent e) {
                    openList(p, page - 1);
                }
            });
        }
        if (page < maxPage) {
            gui.addButton(53, ItemStackBuilder.Builder(Material.ARROW).setDisplayName("§6Next Page").build(), new ButtonHandler() {
                public void onClick(InventoryClickEvent e) {
                    openList(p, page + 1);
                }
            });
        }
        p.openInventory(gui.getInventory());
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String label, String[] args) {
        List<String> names = new ArrayList<>();
        // Suggestions come only for the first argument and match a substring without regard to
        // case. Any other argument count gets an empty list, so nothing is suggested.
        if (args.length == 1) {
            for (NormalBlock block : NormalBlocks.blocks.values()) {
                if (block.data.name.toLowerCase().contains(args[0].toLowerCase())) {
                    names.add(block.data.name);
                }
            }
            return names;
        }
        return names;
    }
}
