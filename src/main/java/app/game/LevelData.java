/*
 * Loads one level's binary resource into static byte blocks and decodes fields from them on
 * demand. The private constructor reads a four-byte prefix and then eight length-prefixed blocks
 * in a fixed order: header, config, tile map, enemy, sprite, pickup records, object and stats. The
 * order of the load calls must therefore match the file layout. Accessors index into those blocks.
 * Multi-byte values are little-endian, with a masked low byte and a signed high byte. The blocks
 * are static and getInstance caches one object, so releaseAll must run before another level can be
 * loaded.
 */
package app.game;

import com.siemens.mp.game.Melody;
import com.siemens.mp.game.MelodyComposer;

import app.strings.StringTable;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

public class LevelData {

	/**
	 * Level number passed to the constructor.
	 */
	private static int currentLevel;
	/**
	 * Cached object returned by getInstance; only releaseAll clears it.
	 */
	private static LevelData instance = null;

	private static byte[] headerBlock = null;
	private static byte[] configBlock = null;
	private static byte[] enemyBlock = null;
	private static byte[] spriteBlock = null;
	private static byte[] pickupRecordBlock = null;
	/**
	 * Five-byte records built by decodePickupRecords from pickupRecordBlock, not read from the
	 * file.
	 */
	private static byte[] pickupRecords = null;
	private static byte[] objectBlock = null;
	/**
	 * Four bytes per checkpoint, filled by decodeEnemyRecords rather than by the constructor.
	 */
	private static byte[] checkpointBlock = null;
	private static int enemyBlockLength = 0;
	/**
	 * Number of enemy records, copied from enemyBlock[3] by loadEnemyData. Unlike the blocks it
	 * belongs to the instance, and every column offset in enemyBlock is a multiple of it.
	 */
	private int recordCount = 0;

	/**
	 * The level stream stays open after construction so readRawBlock can read further blocks;
	 * closeStreams closes it.
	 */
	private static InputStream resourceStream = null;
	private static DataInputStream dataStream = null;

	private static byte[] tileMap = null;
	private static byte[] auxBlock = null;
	private static byte[] statsBlock = null;

	/**
	 * Set once the string table is loaded; releaseAll leaves it set, so getText loads the table
	 * only on its first call.
	 */
	private static boolean textLoaded;

	public LevelData(){}

	private LevelData(int level, boolean lowMemory){
		currentLevel = level;
		// The resource name is built from the level number, so level 2 opens level2.mib.
		resourceStream = getClass().getResourceAsStream( new StringBuffer().append("level").append(level).append(".mib").toString() );
		dataStream = new DataInputStream( resourceStream );
		try {
			// Skips a four-byte value ahead of the first block; a failure here is printed and
			// loading continues.
			dataStream.readInt();
		} catch (Exception e) {
			System.out.println("Threw exception while reading break point");
		}
		// Each load reads the next block from the same stream, so this order is the file order,
		// and moving a call would hand later accessors the wrong bytes. The gc calls ask the VM to
		// collect garbage before the next block is allocated.
		loadHeader();
		System.gc();
		loadConfig();
		System.gc();
		loadTileMap();
		System.gc();
		loadEnemyData();
		System.gc();
		loadSpriteData();
		System.gc();
		loadPickupRecords();
		System.gc();
		loadObjectData();
		System.gc();
		loadStats();
		System.gc();
	}

	/**
	 * Creates the object on the first call only. Later calls return it unchanged, whatever level
	 * is passed, until releaseAll resets instance.
	 */
	public static LevelData getInstance(int level, boolean lowMemory){
		if( instance == null ){
			instance = new LevelData(level, lowMemory);
		}

		return instance;
	}

	/**
	 * A null arg gives the plain entry for textId; otherwise the entry is formatted with arg as
	 * its single argument.
	 */
	public static String getText(byte textId, final String arg) {
		if( !textLoaded ){
			StringTable.load( "/mib2/gametext.dat" );
			textLoaded = true;
		}

		if( arg == null ){
			return StringTable.lookup( textId );
		} else {
			return StringTable.format( textId, new String[]{ arg } );
		}
	}

	/**
	 * Reads a two-byte little-endian length and then exactly that many bytes, so lo 0x10 and hi
	 * 0x02 give 0x10 + 0x200 = 528 bytes. Errors are printed and swallowed. The result is null if
	 * an error occurs before allocation; otherwise it is the array as far as it was filled.
	 */
	private final byte[] readBlock() {
		byte[] data = null;

		try {
			int lo = dataStream.read();
			int hi = dataStream.read();
			int length = (0xFF & lo) + (hi << 8);
			data = new byte[length];
			dataStream.readFully(data, 0, length);
		} catch (IOException io) {
			System.out.println("Threw IOException reading data from file");
		} catch(Exception e){
			System.out.println(e);
		} catch (Throwable t) {}

		return data;
	}

	public byte[] getTileMap() {
		return tileMap;
	}

	//
	// Header accessors
	//
	public int getStartX(){
		// The low byte is masked and the high byte sign-extended: bytes 0x2C, 0x01 give 44 + 256 =
		// 300, while a high byte of 0xFF gives a negative result.
		return ((0xFF & headerBlock[0]) + (headerBlock[1] << 8));
	}

	public int getStartY(){
		return ((0xFF & headerBlock[2]) + (headerBlock[3] << 8));
	}

	/**
	 * Header bytes 4 to 6 hold the single-byte player width, height and frame count.
	 */
	public byte getPlayerWidth(){
		return headerBlock[4];
	}

	public byte getPlayerHeight(){
		return headerBlock[5];
	}

	public byte getPlayerFrames(){
		return headerBlock[6];
	}

	/** Twelve length-prefixed byte runs, starting at offset 79. **/
	public byte[][] getPlayerAnims(){
		final byte[][] values = new byte[12][];

		// Each run is a count byte followed by that many bytes. A count of 3 at 79 copies bytes 80
		// to 82, and the next count is at 83.
		for( int segment = 0, offset = 79, terminal = 0; segment < 12; ++ segment ){
			terminal = headerBlock[ offset ];
			values[segment] = new byte[ terminal ];
			System.arraycopy( headerBlock, offset + 0x01, values[ segment ], 0, terminal );
			offset += 1 + terminal;
		}

		return values;
	}

	/**
	 * The six 12-byte tables sit back to back at 7, 19, 31, 43, 55 and 67, ending at 78 just
	 * before the animation runs. Each call returns a fresh copy.
	 */
	public byte[] getShotOffsetX(){
		final byte[] bounds = new byte[ 12 ];
		System.arraycopy( headerBlock, 7,  bounds, 0, 12 );
		return bounds;
	}

	public byte[] getShotOffsetY(){
		final byte[] bounds = new byte[ 12 ];
		System.arraycopy( headerBlock, 19, bounds, 0, 12 );
		return bounds;
	}

	public byte[] getHitX(){
		final byte[] bounds = new byte[ 12 ];
		System.arraycopy( headerBlock, 31, bounds, 0, 12 );
		return bounds;
	}

	public byte[] getHitY(){
		final byte[] bounds = new byte[ 12 ];
		System.arraycopy( headerBlock, 43, bounds, 0, 12 );
		return bounds;
	}

	public byte[] getHitWidth(){
		final byte[] bounds = new byte[ 12 ];
		System.arraycopy( headerBlock, 55, bounds, 0, 12 );
		return bounds;
	}

	public byte[] getHitHeight(){
		final byte[] bounds = new byte[ 12 ];
		System.arraycopy( headerBlock, 67, bounds, 0, 12 );
		return bounds;
	}

	//
	// Frame header accessors
	//
	public byte getEnemyWidth(){
		// Enemy header bytes 0 to 3; byte 3 is also the record count that sizes every column.
		return enemyBlock[0];
	}

	public byte getEnemyHeight(){
		return enemyBlock[1];
	}

	public byte getEnemyFrames(){
		return enemyBlock[2];
	}

	public byte getEnemyTypeCount(){
		return enemyBlock[3];
	}

	/**
	 * enemyBlock is column-major: 4 header bytes, then columns of recordCount bytes each. Record i
	 * of column c is at 4 + c * recordCount + i. With 10 records, column 6 starts at 64. Columns
	 * 0-3 are read here and 4-13 by the column accessors. The variable-length runs follow at 4 +
	 * 14 * recordCount.
	 */
	public byte[][] getEnemyBoxes(){

		// Skips the four header bytes. Each output row gathers one record's byte from each of
		// columns 0 to 3.
		final int offset = 4;
		final byte[][] table = new byte[recordCount][ 4 ];
		for ( int i = 0; i < recordCount; ++ i ) {
			table[i][0] = enemyBlock[i + offset + (recordCount * 0)];
			table[i][1] = enemyBlock[i + offset + (recordCount * 1)];
			table[i][2] = enemyBlock[i + offset + (recordCount * 2)];
			table[i][3] = enemyBlock[i + offset + (recordCount * 3)];
		}

		return table;
	}

	/**
	 * getEnemyFrameTable()
	 * :5 length-prefixed byte runs per record, following the first 14 columns
	 */
	public byte[][][] getEnemyFrameTable() {

		// Runs are stored segment by segment: every record's first run, then every record's second
		// run. With 2 records the order is r0s0, r1s0, r0s1, r1s1, and so on.
		byte[][][] values = new byte[ recordCount ][ 5 ][];

		// Any indexing error stops the walk silently and leaves the remaining entries null.
		try {
			for ( int record = 0, segment = 0, offset = 4 + (recordCount * 14), terminal = 0; segment < 5; ++ segment ) {
				for ( record = 0; record < recordCount; ++ record ) {
					terminal = enemyBlock[offset];
					values[record][segment] = new byte [terminal];
					System.arraycopy(enemyBlock, offset + 0x1, values[record][segment], 0, terminal);
					offset = offset + 1 + terminal;
				}
			}
		} catch ( Exception e ) {
			// Do nothing
		}
		return values;
	}

	/**
	 * Each 8-byte source record becomes 5 bytes: source bytes 1 and 0 swapped, then bytes 2, 4 and
	 * 6, while bytes 3, 5 and 7 are dropped. The size ignores one trailing byte, so a 17-byte
	 * block yields 2 records and 10 bytes. The result is also kept in the static pickupRecords.
	 */
	public byte[] decodePickupRecords() {

		pickupRecords = new byte[ ( pickupRecordBlock.length - 1 ) / 8 * 5 ];

		for ( int recordIndex = 0, blockIndex = 0; recordIndex < pickupRecords.length; recordIndex += 5, blockIndex += 8 ) {
			pickupRecords[ recordIndex + 0 ] = pickupRecordBlock[ blockIndex + 0x1 ];
			pickupRecords[ recordIndex + 1 ] = pickupRecordBlock[ blockIndex + 0x0 ];
			pickupRecords[ recordIndex + 2 ] = pickupRecordBlock[ blockIndex + 0x2 ];
			pickupRecords[ recordIndex + 3 ] = pickupRecordBlock[ blockIndex + 0x4 ];
			pickupRecords[ recordIndex + 4 ] = pickupRecordBlock[ blockIndex + 0x6 ];
		}

		return pickupRecords;
	}

	/**
	 * The sprite block holds width, height and frames at 0 to 2, a count at 3, then that many
	 * 5-byte entries from offset 4. This returns the fifth byte of each entry, sign-extended to
	 * int.
	 */
	public int[] getPowerDurations(){
		final int spriteCount = spriteBlock[0x3];
		final int[] ids = new int[ spriteCount ];

		for( int i = 0, offset = 4; i < ids.length; ++ i, offset += 5 ){
		    final int id = spriteBlock[ offset + 4 ];
		    ids[i] = id;
		}

		return ids;
	}

	/**
	 * Copies the first four bytes of each 5-byte entry as one box.
	 */
	public byte[][] getPickupBoxes(){

		final int spriteCount = spriteBlock[0x3];
		byte[][] rects = null;
		rects = new byte[spriteCount][];

		for( int i = 0, offset = 4; i < rects.length; ++ i, offset += 5 ){
			final byte[] rect = new byte[ 4 ];
			rect[0] = spriteBlock[ offset + 0 ];
			rect[1] = spriteBlock[ offset + 1 ];
			rect[2] = spriteBlock[ offset + 2 ];
			rect[3] = spriteBlock[ offset + 3 ];
			rects[i] = rect;
		}

		return rects;
	}

	/**
	 * Length-prefixed runs follow the fixed entries, so with a count of 3 the first length byte is
	 * at 4 + 15 = 19.
	 */
	public byte[][] getPickupAnims(){

		final int names = spriteBlock[0x3];
		byte[][] spriteNames = null;
		spriteNames = new byte[names][];

		for( int i = 0, k = 4 + ( 5 * names ); i < spriteNames.length; ++i ){
			final byte length = spriteBlock[ k ];
			final byte[] characters = new byte[ length ];

			for( int c = 0; c < length; ++ c ){
				characters[c] = spriteBlock[ k + c + 1 ];
			}

			spriteNames[i] = characters;
			k = k + length + 1;
		}

		return spriteNames;
	}

	public byte getPickupWidth(){
		return spriteBlock[ 0x0 ];
	}

	public byte getPickupHeight(){
		return spriteBlock[ 0x1 ];
	}

	public byte getPickupFrames(){
		return spriteBlock[ 0x2 ];
	}

	//
	// Frame accessors
	//
	public byte[] getEnemyDelays(){
		// Columns 4 to 13 of the enemy table; each accessor returns a fresh array of recordCount
		// bytes.
		return	readColumn( 4 );
	}

	public boolean[] getFlags5(){
		return readFlags( 5 );
	}

	public byte[] getEnemyMoveSteps(){
		return readColumn( 6 );
	}

	public boolean[] getEnemyNoHit(){
		return readFlags( 7 );
	}

	public byte[] getEnemyHits(){
		return readColumn( 8 );
	}

	public byte[] getEnemyKinds(){
		return readColumn( 9 );
	}

	public boolean[] getFlags10(){
		return readFlags( 10 );
	}

	public byte[] getColumn11(){
		return readColumn( 11 );
	}

	public byte[] getEnemySwing(){
		return readColumn( 12 );
	}

	public byte[] getEnemyStatic(){
		return readColumn( 13 );
	}

	/**
	 * The column index selects offset 4 + recordCount * index, so with 10 records column 8 covers
	 * bytes 84 to 93.
	 */
	private byte[] readColumn( final int index ){
		final int startIndex = ( 4 + ( recordCount * index ) );
		final byte[] values = new byte[ recordCount ];
		System.arraycopy( enemyBlock, startIndex, values, 0, values.length );
		return values;
	}

	/**
	 * Only a byte of exactly 1 counts as true; 0, 2 or any other value gives false.
	 */
	private boolean[] readFlags( final int index ){
		final int startIndex = ( 4 + ( recordCount * index ) );
		final int endIndex = startIndex + recordCount;
		boolean[] values = new boolean[ recordCount ];
		for ( int i = startIndex, j = 0; i < endIndex; ++i, ++j ) {
			if( enemyBlock[i] == 0x1 ){
				values[j] = true;
			} else {
				values[j] = false;
			}
		}
		return values;
	}

	//
	// Data block loaders
	//

	private void loadHeader(){
		headerBlock = readBlock();
	}

	//
	// Config accessors
	//
	public static final int getMapHeight(){
		// Config bytes 0 to 9 hold five 16-bit values, with width at 0 and height at 2. These
		// static accessors need the constructor to have loaded configBlock.
		return ( ( 0xFF & configBlock[2] ) + ( configBlock[3] << 8 ) );
	}

	public static final int getMapWidth(){
		return ( ( 0xFF & configBlock[ 0 ] ) + ( configBlock[ 1 ] << 8 ) );
	}

	public static final int getConfigB(){
		return ( ( 0xFF & configBlock[ 4 ] ) + ( configBlock[ 5 ] << 8 ) );
	}

	public static final int getConfigD(){
		final int lower = ( 0xFF & configBlock[ 6 ] );
		final int upper = configBlock[ 7 ];
		return lower + ( upper << 8 );
	}

	public static final int getSolidLimit(){
		final int lower = ( 0xFF & configBlock[ 8 ] );
		final int upper = configBlock[ 9 ];
		return lower + ( upper << 8 );
	}

	//
	// Object accessors
	//
	public final int getBossWidth(){
		// Object block fields are 16-bit slots: width at 0 and height at 2, while the single bytes
		// at 4, 6 and 8 take only the low byte of their slot.
		return ( ( 0xFF & objectBlock[0] ) + ( objectBlock[1] << 8 ) );
	}

	public final int getBossHeight(){
		return ( ( 0xFF & objectBlock[2] ) + ( objectBlock[3] << 8 ) );
	}

	public final byte getBossFrames(){
		return objectBlock[ 4 ];
	}

	public final byte getBossStepDelay(){
		return objectBlock[ 6 ];
	}

	public final byte getBossHitPoints(){
		return objectBlock[ 8 ];
	}

	/**
	 * Takes the low bytes of the four 16-bit slots at 10, 12, 14 and 16; getBossContactBox does
	 * the same at 18 to 24.
	 */
	public final byte[] getBossShotBox(){
		byte[] names = new byte[4];
		for ( int i = 0, j = 10; j < 18; ++ i, j += 2 ){
			names[ i ] = objectBlock[j];
		}
		return names;
	}

	public final byte[] getBossContactBox(){
		byte[] names = new byte[4];
		for ( int i = 0, j = 18; j < 26; ++ i, j += 2 ){
			names[ i ] = objectBlock[j];
		}
		return names;
	}

	/**
	 * Start, min and max are x/y pairs of 16-bit values at offsets 26, 30 and 34.
	 */
	public final int[] getBossStart(){
		int[] points = new int[2];
		final int pA = ( ( 0xFF & objectBlock[26] ) + ( objectBlock[27] << 8 ) );
		final int pB = ( ( 0xFF & objectBlock[28] ) + ( objectBlock[29] << 8 ) );
		points[0] = pA;
		points[1] = pB;
		return points;
	}

	public final int[] getBossMin(){
		int[] points = new int[2];
		final int pA = ( ( 0xFF & objectBlock[30] ) + ( objectBlock[31] << 8 ) );
		final int pB = ( ( 0xFF & objectBlock[32] ) + ( objectBlock[33] << 8 ) );
		points[0] = pA;
		points[1] = pB;
		return points;
	}

	public final int[] getBossMax(){
		int[] points = new int[2];
		final int pA = ( ( 0xFF & objectBlock[34] ) + ( objectBlock[35] << 8 ) );
		final int pB = ( ( 0xFF & objectBlock[36] ) + ( objectBlock[37] << 8 ) );
		points[0] = pA;
		points[1] = pB;
		return points;
	}

	/**
	 * Bytes 38 and 39 count 16-bit words of pattern data from offset 40, so the frame runs begin
	 * at 40 + 2 * count. Each run is a size slot followed by that many value slots, all two bytes
	 * apart. With count 9 the first size is at 58, a size of 2 reads 60 and 62, and the next size
	 * is at 64.
	 */
	public final byte[][] getBossFrameTable(){
		final int dataLength = ( objectBlock[38] & 0xFF ) + objectBlock[39] * 0x100;
		int k = 38 + ( dataLength * 2 ) + 2;
		byte[][] array = new byte[5][];
		for(int i = 0; i < 5; i++){
			final byte size = objectBlock[k];
			array[i] = new byte[size];

			for(int j = 0; j < size; j++){
				k += 2;
				array[i][j] = objectBlock[k];
			}
			k += 2;
		}

		return array;
	}

	/**
	 * Patterns take three words each, so a count of 9 gives 3 patterns at 40, 46 and 52. This
	 * returns the low byte of each pattern's first word.
	 */
	public final byte[] getBossPatterns(){
		final byte[] ids = new byte[ ( ( objectBlock[38] & 0xFF ) + ( objectBlock[39] * 0x100 ) ) / 0x3 ];

		for( int i = 0, j = 40; i < ids.length; ++i, j += 6 ){
			ids[i] = objectBlock[j];
		}

		return ids;
	}

	/**
	 * Second word of each 6-byte pattern, read as a signed 16-bit value.
	 */
	public final int[] getBossPatternTimes(){
		final int[] codes = new int[ ( ( objectBlock[38] & 0xFF ) + ( objectBlock[39] * 0x100 ) ) / 0x3 ];

		for( int i = 0, j = 40; i < codes.length; ++i, j += 6 ){
			codes[i] = ( ( objectBlock[j + 2] & 0xFF ) + ( objectBlock[j + 3] << 8 ) );
		}

		return codes;
	}

	/**
	 * Third word of each pattern, with the same encoding as getBossPatternTimes.
	 */
	public final int[] getBossPatternSpeeds(){
		final int[] values = new int[ ( ( objectBlock[38] & 0xFF ) + ( objectBlock[39] * 0x100 ) ) / 0x3 ];

		for( int i = 0, j = 40; i < values.length; ++i, j += 6 ){
			values[i] = ( ( objectBlock[j + 4] & 0xFF ) + ( objectBlock[j + 5] << 8 ) );
		}

		return values;
	}

	/**
	 * Bytes 10 and 11 count 16-byte rows starting at offset 12, and each row becomes 12 bytes.
	 * Source rows hold eight little-endian 16-bit words. The first four are written high byte
	 * first at 0 to 7, and the last four keep only their low byte at 8 to 11.
	 */
	public static final byte[] decodeEnemyRecords(){
		int row = 0;
		int checkpointCount = 0;
		int destination = 0;
		final int rowCount = ( ( configBlock[10] & 0xFF ) + configBlock[11] * 0x100 );
		final byte[] array = new byte[rowCount * 0xC];

		for(int source = 12; row < rowCount; ++row ){
			int k = 0;
			// k tracks the output slot for the last four words. It reaches 8 after f = 6 and then
			// steps by one, so f = 8, 10, 12 and 14 write output bytes 8, 9, 10 and 11.
			for ( int f = 0; f < 16; f += 2 ){
				final byte g = configBlock[ ( source + f ) + 0 ];
				final byte h = configBlock[ ( source + f ) + 1 ];
				if( f > 6 ){
					array[ ( destination + k ) + 0 ] = g;
				} else {
					array[ ( destination + f ) + 1 ] = g;
					array[ ( destination + f ) + 0 ] = h;
					++ k;
				}
				++ k;
			}
			destination += 0xC;
			source += 16;
		}

		// The checkpoint count follows the rows: with 2 rows it sits at 44 and 45, and the entries
		// start at 46.
		checkpointCount = ( ( configBlock[12 + ( rowCount << 4 )] & 0xFF ) + ( configBlock[13 + ( rowCount << 4 )] << 8 ) );
		// Fills the static checkpointBlock as a side effect. The getCheckpoint methods need this
		// call to have run first.
		checkpointBlock = new byte[ checkpointCount << 2 ];

		// Each 4-byte entry holds two little-endian words, stored here high byte first.
		for( int i = 0, j = 14 + ( rowCount << 4 ); i < checkpointCount; ++i, j += 4 ){
			final byte n = configBlock[ j + 0 ];
			final byte o = configBlock[ j + 1 ];
			checkpointBlock[ ( i << 2 ) + 0 ] = o;
			checkpointBlock[ ( i << 2 ) + 1 ] = n;
			final byte p = configBlock[ j + 2 ];
			final byte q = configBlock[ j + 3 ];
			checkpointBlock[ ( i << 2 ) + 2 ] = q;
			checkpointBlock[ ( i << 2 ) + 3 ] = p;
		}

		return array;
	}

	/**
	 * Access points to stat arrays
	 */
	public int[] getEnemyScores(){
		// Bytes 0 and 1 count the 16-bit values that follow from offset 2.
		final int dataLength = ( statsBlock[0x0] & 0xFF ) + statsBlock[0x1] * 0x100;
		final int[] stats = new int[dataLength];

		for( int i = 0, j = 2; i < stats.length; ++ i, j += 2 ){
			stats[i] = ( statsBlock[j] & 0xFF ) + statsBlock[j+1] * 0x100;
		}

		return stats;
	}

	/**
	 * Access points to stat arrays
	 */
	public int[] getBonusScores(){
		final int dataLength = ( statsBlock[0x0] & 0xFF ) + statsBlock[0x1] * 0x100;
		// With a count of 4 the list occupies bytes 2 to 9, so these five values are read from 10
		// to 19.
		final int[] stats = new int[5];

		// Five values stored directly after the counted list read by getEnemyScores.
		for( int i = 0, j = 2 + ( dataLength * 2 ); i < stats.length; ++ i, j += 2 ){
			stats[i] = ( statsBlock[j] & 0xFF ) + statsBlock[j+1] * 0x100;
		}

		return stats;
	}

	/**
	 * Access points to checkpoint arrays
	 */

	public byte[] getCheckpointXHigh(){
		// Each 4-byte checkpoint entry contributes one byte. checkpointBlock is null until
		// decodeEnemyRecords has run.
		final byte[] values = new byte[ checkpointBlock.length >> 2 ];

		// Stored byte 0 of each entry is source byte 1, the high byte of the first word.
		for( int i = 0, j = 0; i < checkpointBlock.length; i += 0x4 ){
			values[j++] = checkpointBlock[ i + 0x0 ];
		}

		return values;
	}

	/**
	 * Stored byte 1 is source byte 0, the low byte of the first word.
	 */
	public byte[] getCheckpointXLow(){
		final byte[] values = new byte[ checkpointBlock.length >> 2 ];

		for( int i = 0, j = 0; i < checkpointBlock.length; i += 0x4 ){
			values[j++] = checkpointBlock[ i + 0x1 ];
		}

		return values;
	}

	/**
	 * Stored byte 3 is source byte 2, the low byte of the second word.
	 */
	public byte[] getCheckpointRows(){
		final byte[] values = new byte[ checkpointBlock.length >> 2 ];

		for( int i = 0, j = 0; i < checkpointBlock.length; i += 0x4 ){
			values[j++] = checkpointBlock[ i + 0x3 ];
		}

		return values;
	}

	/**
	 * Sets recordCount from the header. Every column and run offset in enemyBlock depends on it,
	 * so it must run before any enemy accessor.
	 */
	private void loadEnemyData(){
		enemyBlock = readBlock();
		enemyBlockLength = enemyBlock.length;
		recordCount = getEnemyTypeCount();
	}

	private void loadConfig(){
		configBlock = readBlock();
	}

	private void loadTileMap(){
		tileMap = readBlock();
	}

	private final void loadSpriteData(){
		spriteBlock = readBlock();
	}

	private void loadPickupRecords(){
		pickupRecordBlock = readBlock();
	}

	private void loadObjectData(){
		objectBlock = readBlock();
	}

	private void loadStats(){
		statsBlock = readBlock();
	}

	/**
	 * Reads a separate resource with the same two-byte little-endian length prefix, independent of
	 * the level stream. Returns null when the resource is missing, and closes the stream after a
	 * full read.
	 */
	public byte[] readResource(final String s) throws IOException {

		System.gc();

		byte[] b = null;
		InputStream resourceStream = getClass().getResourceAsStream(s);

		if(resourceStream != null){
			final int i = resourceStream.read();
			final int j = resourceStream.read();
			final int k = i + (j << 8);
			b = new byte[k];
			new DataInputStream(resourceStream).readFully(b);
			resourceStream.close();
			resourceStream = null;
		}
		return b;
	}

	/**
	 * Reads the block that follows the eight loaded by the constructor. It needs the level stream
	 * still open, so it must come before closeStreams.
	 */
	public byte[] readRawBlock(){
		return readBlock();
	}

	/**
	 * Builds eleven short tunes with one composer, resetting it after each getMelody so notes
	 * don't carry over. Any exception discards the whole set and returns null.
	 */
	public static Melody[] createMelodies(){
		MelodyComposer composer = new MelodyComposer();
		final Melody[] melodys = new Melody[11];

		try {
			composer.appendNote( 0x39, 0xc );
			composer.appendNote( 0x35, 0xc );
			composer.appendNote( 0x2d, 0xc );
			composer.setBPM( 0xf0 );
			melodys[0] = composer.getMelody();
			composer.resetMelody();
			composer.appendNote( 0x1a, 0x2 );
			composer.appendNote( 0x3b, 0x2 );
			composer.appendNote( 0x1a, 0x2 );
			composer.appendNote( 0x3b, 0x2 );
			composer.appendNote( 0x1a, 0x2 );
			composer.setBPM( 0xf0 );
			melodys[1] = composer.getMelody();
			composer.resetMelody();
			composer.appendNote( 0xe, 0x5 );
			composer.appendNote( 0x3, 0x5 );
			composer.appendNote( 0x0, 0x5 );
			composer.setBPM( 0xf0 );
			melodys[2] = composer.getMelody();
			composer.resetMelody();
			composer.appendNote( 0x15, 0x5 );
			melodys[3] = composer.getMelody();
			composer.setBPM( 0xf0 );
			composer.resetMelody();
			composer.appendNote( 0x0, 0x8 );
			composer.setBPM( 0xf0 );
			melodys[4] = composer.getMelody();
			composer.resetMelody();
			composer.appendNote( 0x4, 0x4 );
			melodys[5] = composer.getMelody();
			composer.setBPM( 0xf0 );
			composer.resetMelody();
			composer.appendNote( 0x18, 0x1 );
			composer.appendNote( 0x1f, 0x1 );
			composer.appendNote( 0x0, 0x0 );
			composer.setBPM( 0xf0 );
			melodys[6] = composer.getMelody();
			composer.resetMelody();
			composer.appendNote( 0xc, 0x2 );
			composer.appendNote( 0x17, 0x2 );
			composer.appendNote( 0x16, 0x2 );
			composer.appendNote( 0x15, 0x2 );
			composer.appendNote( 0x14, 0x2 );
			composer.appendNote( 0x13, 0x2 );
			composer.appendNote( 0x0, 0x0 );
			composer.setBPM( 0xf0 );
			melodys[7] = composer.getMelody();
			composer.resetMelody();
			composer.appendNote( 0x25, 0x9 );
			composer.appendNote( 0x2f, 0x3 );
			composer.appendNote( 0x2c, 0x2 );
			composer.appendNote( 0x2e, 0x2 );
			composer.appendNote( 0x2c, 0x2 );
			composer.appendNote( 0x27, 0x2 );
			composer.appendNote( 0x29, 0x1 );
			composer.setBPM( 0xf0 );
			melodys[8] = composer.getMelody();
			composer.resetMelody();
			composer.appendNote( 0x1a, 0x5 );
			composer.appendNote( 0x3b, 0x5 );
			composer.setBPM( 0xf0 );
			melodys[9] = composer.getMelody();
			composer.resetMelody();
			composer.appendNote( 0x1a, 0x5 );
			composer.appendNote( 0x2b, 0x5 );
			composer.appendNote( 0x1f, 0x4 );
			composer.setBPM( 0xf0 );
			melodys[10] = composer.getMelody();
			composer.resetMelody();
			composer = null;
			System.gc();
			return melodys;
		} catch(Exception e) {
			System.out.println(e);
			System.out.println("Threw exception while doing melody!");
			composer = null;
		}

		return null;
	}

	/**
	 * Clears every static block, both streams and the cached instance, so the next getInstance
	 * loads a level afresh. The streams are dropped here, not closed.
	 */
	public static void releaseAll(){
		headerBlock = null;
		configBlock = null;
		enemyBlock = null;
		tileMap = null;
		spriteBlock = null;
		pickupRecords = null;
		pickupRecordBlock = null;
		objectBlock = null;
		checkpointBlock = null;
		auxBlock = null;
		statsBlock = null;

		resourceStream = null;
		dataStream = null;
		instance = null;
	}

	public void releaseEnemyData(){
		enemyBlock = null;
	}

	public void releaseHeader(){
		headerBlock = null;
	}

	public void releaseConfig(){
		configBlock = null;
	}

	public void releaseTileMap(){
		tileMap = null;
	}

	public void releaseSpriteData(){
		spriteBlock = null;
	}

	/**
	 * Clears only the decoded records; pickupRecordBlock stays until releasePickupRecordBlock.
	 */
	public void releasePickupRecords(){
		pickupRecords = null;
	}

	public void releasePickupRecordBlock(){
		pickupRecordBlock = null;
	}

	public void releaseObjectBlock(){
		objectBlock = null;
	}

	public void releaseCheckpoints(){
		checkpointBlock = null;
	}

	public void releaseAuxBlock(){
		auxBlock = null;
	}

	public void releaseStats(){
		statsBlock = null;
	}

	/**
	 * Closing the underlying resource also ends dataStream. If the streams are already null, the
	 * resulting exception is caught and printed.
	 */
	public void closeStreams(){
		try {
			resourceStream.close();
			resourceStream = null;
			dataStream = null;
		} catch (Exception e) {
			System.out.println("Exception while closing streams");
			System.out.println(e);
		}
	}

	/**
	 * Picks a tier by elapsed time for levels 1 to 4: the shortest band gives the largest bonus
	 * and each later band a smaller one. Times past the last band, and any other level, give 0.
	 */
	public static int getTimeBonus(final int level, final long elapsedTime){
		int timeBonus = 0;
		switch( level ){
			case 0x1:
				if( elapsedTime <= 0x898L ){
					timeBonus = 0x1388;
				} else if( elapsedTime >= 0x899L && elapsedTime <= 0x9c4L ){
					timeBonus = 0xbb8;
				} else if( elapsedTime >= 0x9c5L && elapsedTime <= 0xb50L ){
					timeBonus = 0x7d0;
				} else if( elapsedTime >= 0xb51L && elapsedTime <= 0xdacL ){
					timeBonus = 0x3e8;
				}
				break;
			case 0x2:
				if( elapsedTime <= 0x7d0L ){
					timeBonus = 0x1388;
				} else if( elapsedTime >= 0x7d1L && elapsedTime <= 0x8fcL ){
					timeBonus = 0xbb8;
				} else if( elapsedTime >= 0x8fdL && elapsedTime <= 0xa8cL ){
					timeBonus = 0x7d0;
				} else if( elapsedTime >= 0xa8dL && elapsedTime <= 0xc80L ){
					timeBonus = 0x3e8;
				}
				break;
			case 0x3:
				if( elapsedTime <= 0xfa0L ){
					timeBonus = 0x1388;
				} else if( elapsedTime >= 0xfa1L && elapsedTime <= 0x1130L ){
					timeBonus = 0xbb8;
				} else if( elapsedTime >= 0x1131L && elapsedTime <= 0x1388L ){
					timeBonus = 0x7d0;
				} else if( elapsedTime >= 0x1389L && elapsedTime <= 0x1676L ){
					timeBonus = 0x3e8;
				}
				break;
			case 0x4:
				if( elapsedTime <= 0x1194L ){
					timeBonus = 0x1388;
				} else if( elapsedTime >= 0x1195L && elapsedTime <= 0x157cL ){
					timeBonus = 0xbb8;
				} else if( elapsedTime >= 0x157dL && elapsedTime <= 0x1770L ){
					timeBonus = 0x7d0;
				} else if( elapsedTime >= 0x1771L && elapsedTime <= 0x1964L ){
					timeBonus = 0x3e8;
				}
				break;
			default:
				break;
		}
		return timeBonus;
	}

	/**
	 * Adds 0x3E8 per item, plus 0x1388 more once n reaches 3. So n = 2 gives 2000, n = 3 gives
	 * 3000 + 5000 = 8000, and n of 0 or less gives 0.
	 */
	public static int getCountBonus(final int n){
		int bonus = 0;
		for( int i = 0; i < n; ++i ){
			bonus += 0x3e8;
		}
		if( n >= 0x3 ){
			bonus += 0x1388;
		}
		return bonus;
	}
}
