package draridor.helicopterairattack.entities;

import draridor.helicopterairattack.IntVertices;
import draridor.helicopterairattack.MainActivity;
import draridor.helicopterairattack.Texture;
import draridor.helicopterairattack.Vector3;

/**
 * A warrior on a tower: the tower is the body model, the warrior the second model, which turns
 * towards the player, and grenades are its shots. It fights as a tank does but never moves.
 */
public class Shell extends EnemyHelicopter {
	public Shell(MainActivity act, IntVertices tower, IntVertices warrior, IntVertices grenade, Texture t,
			Texture damaged, Vector3 pos, Vector3 rot) {
		super(act, tower, warrior, grenade, t, damaged, pos);
		rotation = rot;
		mobile = false;
	}
	/**
	 * range is the distance within which it attacks, in place of a tank's 500.
	 */
	public Shell(MainActivity act, IntVertices tower, IntVertices warrior, IntVertices grenade, Texture t,
			Texture damaged, Vector3 pos, int range) {
		super(act, tower, warrior, grenade, t, damaged, pos);
		this.range = range;
		mobile = false;
	}
}
