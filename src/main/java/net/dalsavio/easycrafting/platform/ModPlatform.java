/*
 * Holds the one platform Bridge that loader-specific code installs at startup, and exposes its
 * operations as static calls. Each call goes through requireBridge, which throws
 * IllegalStateException until install has run. Install throws on a second call, so the bridge is
 * set once and never replaced.
 */
package net.dalsavio.easycrafting.platform;

import java.util.List;

import net.dalsavio.easycrafting.blockentity.EasyCraftingBlockEntity;
import net.dalsavio.easycrafting.network.RecipeListPayload;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.entity.BlockEntity;

public final class ModPlatform {
	/**
	 * Static state shared by every caller, which is null until install runs.
	 */
	private static Bridge bridge;

	private ModPlatform() {
	}

	public static void install(Bridge implementation) {
		if (bridge != null) {
			throw new IllegalStateException("easy crafting platform already initialized");
		}
		bridge = implementation;
	}

	public static void openMenu(ServerPlayer player, EasyCraftingBlockEntity blockEntity, BlockPos pos) {
		requireBridge().openMenu(player, blockEntity, pos);
	}

	public static void sendRecipeList(ServerPlayer player, RecipeListPayload payload) {
		requireBridge().sendRecipeList(player, payload);
	}

	public static NearbyInventory nearbyInventory(ServerLevel level, BlockEntity blockEntity) {
		return requireBridge().nearbyInventory(level, blockEntity);
	}

	public static List<NearbyInventory> playerInventories(ServerPlayer player) {
		return requireBridge().playerInventories(player);
	}

	private static Bridge requireBridge() {
		if (bridge == null) {
			throw new IllegalStateException("easy crafting platform is not initialized");
		}
		return bridge;
	}

	public interface Bridge {
		void openMenu(ServerPlayer player, EasyCraftingBlockEntity blockEntity, BlockPos pos);

		void sendRecipeList(ServerPlayer player, RecipeListPayload payload);

		/**
		 * The inventory lookups have defaults that return null and an empty list, so a bridge
		 * needs to override only the two required methods.
		 */
		default NearbyInventory nearbyInventory(ServerLevel level, BlockEntity blockEntity) {
			return null;
		}

		default List<NearbyInventory> playerInventories(ServerPlayer player) {
			return List.of();
		}
	}
}
