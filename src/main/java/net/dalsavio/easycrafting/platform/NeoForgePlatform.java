/*
 * Implements the platform bridge for NeoForge. It opens the menu with the block position as extra
 * data and sends payloads through PacketDistributor. It offers no nearby or player inventories.
 */
package net.dalsavio.easycrafting.platform;

import java.util.List;

import net.dalsavio.easycrafting.blockentity.EasyCraftingBlockEntity;
import net.dalsavio.easycrafting.network.RecipeListPayload;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.neoforged.neoforge.network.PacketDistributor;

final class NeoForgePlatform implements ModPlatform.Bridge {
	@Override
	public List<NearbyInventory> playerInventories(ServerPlayer player) {
		return List.of();
	}

	@Override
	public NearbyInventory nearbyInventory(ServerLevel level, BlockEntity blockEntity) {
		return null;
	}

	@Override
	public void openMenu(ServerPlayer player, EasyCraftingBlockEntity blockEntity, BlockPos pos) {
		// The position written here is what the menu factory registered with IMenuTypeExtension
		// reads on the client to build its menu.
		player.openMenu(blockEntity, buffer -> buffer.writeBlockPos(pos));
	}

	@Override
	public void sendRecipeList(ServerPlayer player, RecipeListPayload payload) {
		PacketDistributor.sendToPlayer(player, payload);
	}
}
