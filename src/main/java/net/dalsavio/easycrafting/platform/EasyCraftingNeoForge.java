/*
 * Serves as the NeoForge entry point that wires the mod into the game. It creates deferred
 * registers for the block, its item, the block entity, the menu and a creative tab, and attaches
 * them to the mod event bus. It then passes the holders to ModRegistry, installs NeoForgePlatform
 * as the single platform bridge, and loads the config from the config directory. It also registers
 * the recipe-list payload and the menu screen on the mod bus. On the game bus, it schedules recipe
 * prewarming when the server starts and on full datapack reloads, and clears it when the server
 * stops.
 */
package net.dalsavio.easycrafting.platform;

import net.dalsavio.easycrafting.EasyCraftingConfig;
import net.dalsavio.easycrafting.ModRegistry;
import net.dalsavio.easycrafting.block.EasyCraftingBlock;
import net.dalsavio.easycrafting.blockentity.EasyCraftingBlockEntity;
import net.dalsavio.easycrafting.client.ClientPayloadHandler;
import net.dalsavio.easycrafting.client.EasyCraftingScreen;
import net.dalsavio.easycrafting.crafting.RecipePrewarmer;
import net.dalsavio.easycrafting.menu.EasyCraftingMenu;
import net.dalsavio.easycrafting.network.RecipeListPayload;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.MapColor;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.common.extensions.IMenuTypeExtension;
import net.neoforged.neoforge.event.OnDatapackSyncEvent;
import net.neoforged.neoforge.event.server.ServerStartedEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

@Mod("easycrafting")
public final class EasyCraftingNeoForge {
	private static final DeferredRegister<Block> BLOCKS = DeferredRegister.create(Registries.BLOCK, "easycrafting");
	private static final DeferredRegister<Item> ITEMS = DeferredRegister.create(Registries.ITEM, "easycrafting");
	private static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITIES = DeferredRegister.create(Registries.BLOCK_ENTITY_TYPE, "easycrafting");
	private static final DeferredRegister<MenuType<?>> MENUS = DeferredRegister.create(Registries.MENU, "easycrafting");
	private static final DeferredRegister<CreativeModeTab> TABS = DeferredRegister.create(Registries.CREATIVE_MODE_TAB, "easycrafting");

	private static final DeferredHolder<Block, EasyCraftingBlock> BLOCK = BLOCKS.register("easy_crafting_table", () -> new EasyCraftingBlock(BlockBehaviour.Properties.of()
			.strength(2.5F)
			.sound(SoundType.WOOD)
			.mapColor(MapColor.WOOD)));

	/**
	 * The supplier runs only during item registration, which comes after block registration, so
	 * BLOCK.get() already resolves here.
	 */
	private static final DeferredHolder<Item, Item> ITEM = ITEMS.register("easy_crafting_table", () -> new BlockItem(BLOCK.get(), new Item.Properties()));

	/**
	 * The null argument means no data-fixer type is attached to the block entity type.
	 */
	private static final DeferredHolder<BlockEntityType<?>, BlockEntityType<EasyCraftingBlockEntity>> BLOCK_ENTITY = BLOCK_ENTITIES.register("easy_crafting_table", () -> BlockEntityType.Builder.of(EasyCraftingBlockEntity::new, BLOCK.get()).build(null));

	/**
	 * Using the extension factory lets the menu constructor read the extra buffer that the
	 * platform's openMenu writes, here the block position.
	 */
	private static final DeferredHolder<MenuType<?>, MenuType<EasyCraftingMenu>> MENU = MENUS.register("easy_crafting_table", () -> IMenuTypeExtension.create(EasyCraftingMenu::new));

	private static final DeferredHolder<CreativeModeTab, CreativeModeTab> TAB = TABS.register("easycrafting_tab", () -> CreativeModeTab.builder()
			.title(Component.translatable("itemGroup.easycrafting"))
			.icon(() -> ITEM.get().getDefaultInstance())
			.displayItems((parameters, output) -> output.accept(ITEM.get()))
			.build());

	public EasyCraftingNeoForge(IEventBus modEventBus) {
		// Every register must be attached in the constructor, before the registry events fire, or
		// its entries are never added.
		BLOCKS.register(modEventBus);
		ITEMS.register(modEventBus);
		BLOCK_ENTITIES.register(modEventBus);
		MENUS.register(modEventBus);
		TABS.register(modEventBus);
		ModRegistry.initialize(BLOCK, ITEM, BLOCK_ENTITY, MENU);
		// This must run exactly once; a second install throws IllegalStateException.
		ModPlatform.install(new NeoForgePlatform());
		EasyCraftingConfig.load(FMLPaths.CONFIGDIR.get());
		// Payload and screen registration are mod-bus events, while the server lifecycle and
		// datapack events below go to the game bus.
		modEventBus.addListener(EasyCraftingNeoForge::registerPayloads);
		modEventBus.addListener(EasyCraftingNeoForge::registerScreens);
		NeoForge.EVENT_BUS.addListener(EasyCraftingNeoForge::serverStarted);
		NeoForge.EVENT_BUS.addListener(EasyCraftingNeoForge::datapackSync);
		NeoForge.EVENT_BUS.addListener(EasyCraftingNeoForge::serverStopped);
	}

	private static void registerPayloads(RegisterPayloadHandlersEvent event) {
		// Registers the payload under network version "1" as server-to-client only, so the handler
		// runs on the receiving client with the decoded payload.
		event.registrar("1").playToClient(RecipeListPayload.TYPE, RecipeListPayload.STREAM_CODEC,
				(payload, context) -> ClientPayloadHandler.handleRecipeList(payload));
	}

	private static void registerScreens(RegisterMenuScreensEvent event) {
		event.register(MENU.get(), (menu, inventory, title) -> new EasyCraftingScreen(menu, inventory, title));
	}

	private static void serverStarted(ServerStartedEvent event) {
		RecipePrewarmer.schedule(event.getServer());
	}

	private static void datapackSync(OnDatapackSyncEvent event) {
		// only a full datapack reload has no single target player
		if (event.getPlayer() == null) {
			RecipePrewarmer.schedule(event.getPlayerList().getServer());
		}
	}

	private static void serverStopped(ServerStoppedEvent event) {
		// Clears prewarm state tied to the stopped server so that a later server starts fresh.
		RecipePrewarmer.clear(event.getServer());
	}
}
