package unnamed;

public class Tables {
            public static int[] levels;
            public static int[] sizes;
            public static int scale;
            public static  int half;
            public static  int quadScale;      
			public static int[] frames;				
            public static int[] offsets;
            public static int[] speeds;             
            public static int maskHigh = 0xFFEC0000;                          //1111 1111 1110 1100 0000 0000 0000 0000                  
            public static int maskLow = 0xFFFE0000;                  		  //1111 1111 1111 1110 0000 0000 0000 0000
            public static int maskMid = 0xFFFC0000;                    	      //1111 1111 1111 1100 0000 0000 0000 0000
            public static int[] shapes;            
            public static int[] colors;           
            
            static {          	
                int[] empty = {};
                int[] empty2 = {};
            	levels = unpack(23, "");
                sizes = unpack(43, "");
                scale = sizes[1] << 16;
                half = (scale >> 1);

                // unpacked tables kept only as locals
                int[][] offsetTable = {unpack(34, ""), {} };
                int[][] frameTable = {unpack(9, ""), {} };
                int[][] speedTable = { unpack(0, ""), {} };
                int[][] colorTable = { unpack(73, ""), {} };
                unpack(18, "");
                unpack(29, "");

                int[][] ids = { unpack(48, ""), unpack(58, "") };
                quadScale = half * 4;
                int[] speedBits = { quadScale, quadScale + half, quadScale + half * 2, quadScale + half * 3 };
                frames = unpack(87, "");
                offsets = unpack(92, "");
                speeds = unpack(82, "");
                shapes = unpack(68, "");
                colors = unpack(68, "");
         	}
            
            
            // Reads a length char at idx followed by that many chars as values.
            public static int[] unpack(int idx, String s){
            int off = idx;
            int len = s.charAt(off++);
            int[] l = new int[len];
            for (int p = 0; p < len; p++) {
                 l[p] = s.charAt(off++);
            }
            return l;
        }
    }
