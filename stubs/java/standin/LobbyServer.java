/*
 * Stand-in for the game's lobby server, which is not rebuilt: a small HTTP server for local play
 * and tests. It reads each POST the way GraphicalFont.openPost writes it and answers from what it
 * was sent and keeps in memory: the account name of each user id, one best score per user in each
 * score table (sorted, highest first), and the ratings sent. Nothing survives a restart. Tests
 * start it on a free port and may seed other players through addScore.
 *
 * Start: java -cp target/classes standin.LobbyServer [port]   (port 8090 by default, as in the JAD)
 *
 * Request: int 90001, UTF userId, int deviceId, int gameId, UTF language, int 0, int 1,
 * UTF command, then the command's arguments. Reply: HTTP 200 with Content-Length, the header
 * long 0, int 0, UTF "", int 0, then the command's answer (see answer below).
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LobbyServer implements HttpHandler {
   /** Rows sent per table page. */
   static final int PAGE_ROWS = 10;

   private final HttpServer http;
   private final Map<String, String> accounts = new HashMap<>();
   // mode ("" or "ADVANCED") -> rows {userId, score}, highest score first
   private final Map<String, List<Object[]>> tables = new HashMap<>();
   private final List<Integer> ratings = new ArrayList<>();

   public LobbyServer(int port) throws IOException {
      http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
      http.createContext("/", this);
      http.start();
   }

   public int port() {
      return http.getAddress().getPort();
   }

   public void stop() {
      http.stop(0);
   }

   public void handle(HttpExchange exchange) throws IOException {
      byte[] reply;
      try {
         DataInputStream in = new DataInputStream(exchange.getRequestBody());
         if (in.readInt() != 90001) {
            throw new IOException("not a game request");
         }
         String user = in.readUTF();
         in.readInt(); // device id
         in.readInt(); // game id
         in.readUTF(); // language
         in.readInt();
         in.readInt(); // request type
         String command = in.readUTF();
         ByteArrayOutputStream bytes = new ByteArrayOutputStream();
         DataOutputStream out = new DataOutputStream(bytes);
         out.writeLong(0);
         out.writeInt(0);
         out.writeUTF("");
         out.writeInt(0);
         synchronized (this) {
            answer(user, command, in, out);
         }
         reply = bytes.toByteArray();
      } catch (IOException e) {
         exchange.sendResponseHeaders(400, -1);
         exchange.close();
         return;
      }
      exchange.sendResponseHeaders(200, reply.length);
      exchange.getResponseBody().write(reply);
      exchange.close();
   }

   private void answer(String user, String command, DataInputStream in, DataOutputStream out) throws IOException {
      if (command.equals("LookupUserProp")) {
         // UTF property -> int status (1, or -40 when the user has no account), UTF value
         String name = "name".equals(in.readUTF()) ? accounts.get(user) : null;
         out.writeInt(name != null ? 1 : -40);
         out.writeUTF(name != null ? name : "");
      } else if (command.equals("REGISTERUSER")) {
         // UTF name [, UTF code] -> int status, UTF message: 1 registered; -1 no name; -41 the
         // name belongs to another user
         String name = in.readUTF().trim();
         if (name.length() == 0) {
            out.writeInt(-1);
            out.writeUTF("");
         } else if (accounts.containsValue(name) && !name.equals(accounts.get(user))) {
            out.writeInt(-41);
            out.writeUTF("The name " + name + " is taken.");
         } else {
            accounts.put(user, name);
            out.writeInt(1);
            out.writeUTF("Welcome, " + name + "!");
         }
      } else if (command.equals("RATEGAME")) {
         // int rating 1..10 [, UTF text] -> int number of ratings kept, 0 for a rating out of range
         int rating = in.readInt();
         if (rating >= 1 && rating <= 10) {
            ratings.add(rating);
            out.writeInt(ratings.size());
         } else {
            out.writeInt(0);
         }
      } else if (command.equals("getHighScore")) {
         // int board, int start, UTF mode -> int status, then board 0: int count,
         // count x (UTF name, int score), int rank of this user (0: none); board 1: int count,
         // count x UTF account name
         int board = in.readInt();
         int start = Math.max(0, in.readInt());
         List<Object[]> rows = table(in.readUTF());
         if (board == 0) {
            out.writeInt(0);
            int count = Math.max(0, Math.min(PAGE_ROWS, rows.size() - start));
            out.writeInt(count);
            for (int i = start; i < start + count; i++) {
               out.writeUTF(nameOf((String) rows.get(i)[0]));
               out.writeInt((Integer) rows.get(i)[1]);
            }
            out.writeInt(rank(rows, user));
         } else if (board == 1) {
            out.writeInt(0);
            out.writeInt(accounts.size());
            for (String name : accounts.values()) {
               out.writeUTF(name);
            }
         } else {
            out.writeInt(-1);
         }
      } else if (command.equals("addHighScore")) {
         // int score, UTF mode, UTF details -> int status (the rank of the user's best score, or
         // -1 for a negative score), UTF message. Each user keeps only their best score.
         int score = in.readInt();
         List<Object[]> rows = table(in.readUTF());
         if (score < 0) {
            out.writeInt(-1);
            out.writeUTF("");
            return;
         }
         int rank = addScore(user, rows, score);
         out.writeInt(rank);
         out.writeUTF(nameOf(user) + ": " + score + ", rank " + rank + " of " + rows.size());
      } else {
         throw new IOException("unknown command " + command);
      }
   }

   /** Keeps the user's best score in the mode's table (as a game's addHighScore does); gives the rank. */
   public synchronized int addScore(String user, String mode, int score) {
      return addScore(user, table(mode), score);
   }

   private static int addScore(String user, List<Object[]> rows, int score) {
      int old = rank(rows, user);
      if (old == 0 || (Integer) rows.get(old - 1)[1] < score) {
         if (old != 0) {
            rows.remove(old - 1);
         }
         int at = 0;
         while (at < rows.size() && (Integer) rows.get(at)[1] >= score) {
            at++;
         }
         rows.add(at, new Object[]{user, score});
      }
      return rank(rows, user);
   }

   private List<Object[]> table(String mode) {
      List<Object[]> rows = tables.get(mode);
      if (rows == null) {
         rows = new ArrayList<>();
         tables.put(mode, rows);
      }
      return rows;
   }

   private static int rank(List<Object[]> rows, String user) {
      for (int i = 0; i < rows.size(); i++) {
         if (rows.get(i)[0].equals(user)) {
            return i + 1;
         }
      }
      return 0;
   }

   private String nameOf(String user) {
      String name = accounts.get(user);
      return name != null ? name : user;
   }

   public static void main(String[] args) throws IOException {
      LobbyServer server = new LobbyServer(args.length > 0 ? Integer.parseInt(args[0]) : 8090);
      System.out.println("lobby stand-in listening on http://127.0.0.1:" + server.port() + "/");
   }
}
