package net.torrario.avg.sakuranoreply_gp;

/**
 * Base class of the save data (LocalData).
 */
class TData {
}
