/*
 * Defines the crafting block. It creates an EasyCraftingBlockEntity for its position, draws its
 * block model, and on an empty-hand use on the server opens the crafting menu through ModPlatform.
 * When the config asks for it, it also has the freshly opened menu rebuild its recipe list at
 * once.
 */
package net.dalsavio.easycrafting.block;

import com.mojang.serialization.MapCodec;

import net.dalsavio.easycrafting.EasyCraftingConfig;
import net.dalsavio.easycrafting.blockentity.EasyCraftingBlockEntity;
import net.dalsavio.easycrafting.menu.EasyCraftingMenu;
import net.dalsavio.easycrafting.platform.ModPlatform;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

import org.jetbrains.annotations.Nullable;

public class EasyCraftingBlock extends BaseEntityBlock {

    /**
     * Built from the Properties constructor; codec() returns it, as BaseEntityBlock subclasses
     * must.
     */
    public static final MapCodec<EasyCraftingBlock> CODEC = simpleCodec(EasyCraftingBlock::new);

    public EasyCraftingBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Nullable
    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new EasyCraftingBlockEntity(pos, state);
    }

    @Override
    public RenderShape getRenderShape(BlockState state) {
        // Overrides the base class so the block's model is rendered.
        return RenderShape.MODEL;
    }

    @Override
    protected MapCodec<? extends BaseEntityBlock> codec() {
        return CODEC;
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos,
                                               Player player, BlockHitResult hit) {
        // The client only reports success; opening the menu is left to the server side.
        if (level.isClientSide) {
            return InteractionResult.SUCCESS;
        }

        BlockEntity be = level.getBlockEntity(pos);
        // If the block entity is missing or of another type, or the player is not a ServerPlayer,
        // the method falls through and returns PASS.
        if (be instanceof EasyCraftingBlockEntity crafter && player instanceof ServerPlayer serverPlayer) {
            ModPlatform.openMenu(serverPlayer, crafter, pos);
            // Checks containerMenu after openMenu, so a refresh is only requested when an
            // EasyCraftingMenu is actually the player's open container.
            if (EasyCraftingConfig.UPDATE_ON_MENU_OPEN.get()
                    && serverPlayer.containerMenu instanceof EasyCraftingMenu menu) {
                menu.refreshRecipeList(serverPlayer);
            }
            return InteractionResult.CONSUME;
        }

        return InteractionResult.PASS;
    }
}
