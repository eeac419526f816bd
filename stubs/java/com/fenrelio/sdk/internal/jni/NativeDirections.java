package com.fenrelio.sdk.internal.jni;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.PriorityQueue;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Stand-in for the SWIG directions module of the native library fenrelio-jni (not available),
 * written in Java. A route tile is a JSON walkable graph,
 * {@code {"nodes":[{"id","lat","lon","level"}], "edges":[{"from","to","travel_type","accessible"}]}}
 * (edges run both ways). The solver joins the origin and each destination to the nearest node of
 * their level, finds the shortest path (Dijkstra; with accessibility on, edges marked
 * {@code "accessible": false} are skipped) and gives it as steps src → through → dst, each with the
 * instruction for the manoeuvre at its through point: a turn from the change of bearing, "go" with
 * the travel type where the next edge changes level, "continue" otherwise. With no tile loaded the
 * solver asks for tile "0" once.
 */
public class NativeDirections implements NativeDirectionsConstants {
  private static final AtomicLong NEXT_PTR = new AtomicLong(1);
  private static final Map<Long, Manager> MANAGERS = new ConcurrentHashMap<>();
  private static final Map<Long, Solver> SOLVERS = new ConcurrentHashMap<>();
  /** Ids of the graph's nodes are offset so that they never equal an origin or destination id. */
  private static final long NODE_ID_OFFSET = 1000000L;

  static final class Node {
    final long id;
    final double lat, lon;
    final int level;

    Node(long id, double lat, double lon, int level) {
      this.id = id;
      this.lat = lat;
      this.lon = lon;
      this.level = level;
    }
  }

  static final class Edge {
    final Node to;
    final String travelType;
    final boolean accessible;

    Edge(Node to, String travelType, boolean accessible) {
      this.to = to;
      this.travelType = travelType;
      this.accessible = accessible;
    }
  }

  static final class Manager {
    final Map<Long, Node> nodes = new HashMap<>();
    final Map<Long, List<Edge>> edges = new HashMap<>();

    synchronized int addTile(String path) {
      try {
        JSONObject tile = new JSONObject(new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8));
        JSONArray nodeArray = tile.getJSONArray("nodes");
        for (int i = 0; i < nodeArray.length(); i++) {
          JSONObject n = nodeArray.getJSONObject(i);
          long id = NODE_ID_OFFSET + n.getLong("id");
          nodes.put(id, new Node(id, n.getDouble("lat"), n.getDouble("lon"), n.getInt("level")));
        }
        JSONArray edgeArray = tile.getJSONArray("edges");
        for (int i = 0; i < edgeArray.length(); i++) {
          JSONObject e = edgeArray.getJSONObject(i);
          Node a = nodes.get(NODE_ID_OFFSET + e.getLong("from"));
          Node b = nodes.get(NODE_ID_OFFSET + e.getLong("to"));
          if (a == null || b == null) {
            return -2;
          }
          String type = e.optString("travel_type", "walk");
          boolean accessible = e.optBoolean("accessible", true);
          edgesOf(a.id).add(new Edge(b, type, accessible));
          edgesOf(b.id).add(new Edge(a, type, accessible));
        }
        return 0;
      } catch (IOException | JSONException e) {
        return -1;
      }
    }

    List<Edge> edgesOf(long id) {
      List<Edge> list = edges.get(id);
      if (list == null) {
        list = new ArrayList<>();
        edges.put(id, list);
      }
      return list;
    }

    synchronized void clear() {
      nodes.clear();
      edges.clear();
    }

    synchronized Node nearest(double lat, double lon, int level) {
      Node best = null;
      double bestDistance = Double.MAX_VALUE;
      for (Node node : nodes.values()) {
        double d = NativeGeofencing.distance(lat, lon, node.lat, node.lon) + (node.level == level ? 0 : 1e7);
        if (d < bestDistance) {
          bestDistance = d;
          best = node;
        }
      }
      return best;
    }

    /** Shortest path between two nodes, with the edge taken to reach each node; null if unreachable. */
    synchronized List<Object[]> shortestPath(Node from, Node to, boolean accessibleOnly) {
      Map<Long, Double> dist = new HashMap<>();
      Map<Long, Object[]> previous = new HashMap<>();
      Set<Long> done = new HashSet<>();
      PriorityQueue<Object[]> queue = new PriorityQueue<>((x, y) -> Double.compare((Double) x[1], (Double) y[1]));
      dist.put(from.id, 0.0);
      queue.add(new Object[]{from, 0.0});
      while (!queue.isEmpty()) {
        Node node = (Node) queue.poll()[0];
        if (!done.add(node.id)) {
          continue;
        }
        if (node == to) {
          break;
        }
        for (Edge edge : edgesOf(node.id)) {
          if (accessibleOnly && !edge.accessible) {
            continue;
          }
          double d = dist.get(node.id) + length(node, edge.to);
          Double known = dist.get(edge.to.id);
          if (known == null || d < known) {
            dist.put(edge.to.id, d);
            previous.put(edge.to.id, new Object[]{node, edge});
            queue.add(new Object[]{edge.to, d});
          }
        }
      }
      if (!done.contains(to.id)) {
        return null;
      }
      List<Object[]> path = new ArrayList<>();
      for (Node node = to; node != from; node = (Node) previous.get(node.id)[0]) {
        path.add(new Object[]{node, previous.get(node.id)[1]});
      }
      path.add(new Object[]{from, null});
      Collections.reverse(path);
      return path;
    }
  }

  /** One step of a found route: the points src, through, dst and the instruction at through. */
  static final class Step {
    Node src, through, dst;
    String instruction;
  }

  static final class Solver {
    final Manager manager;
    final boolean accessibleOnly;
    Node origin;
    final List<Node> destinations = new ArrayList<>();
    long nextPointId = 1;
    boolean tileRequested;
    String neededResource;
    int nextDestination;
    List<Step> route = new ArrayList<>();
    Step loaded;

    Solver(Manager manager, boolean accessibleOnly) {
      this.manager = manager;
      this.accessibleOnly = accessibleOnly;
    }
  }

  static double length(Node a, Node b) {
    return NativeGeofencing.distance(a.lat, a.lon, b.lat, b.lon);
  }

  static double bearing(Node a, Node b) {
    double dLon = Math.toRadians(b.lon - a.lon);
    double lat1 = Math.toRadians(a.lat), lat2 = Math.toRadians(b.lat);
    double y = Math.sin(dLon) * Math.cos(lat2);
    double x = Math.cos(lat1) * Math.sin(lat2) - Math.sin(lat1) * Math.cos(lat2) * Math.cos(dLon);
    return Math.toDegrees(Math.atan2(y, x));
  }

  /** The manoeuvre at b when going a → b → c over the edge b → c. */
  static String instruction(Node a, Node b, Node c, Edge next) {
    try {
      JSONObject properties = new JSONObject();
      String travelType = next == null ? "walk" : next.travelType;
      properties.put("travel_type", travelType);
      String action;
      if (b.level != c.level) {
        action = "go";
        properties.put("visible_travel_type", travelType);
        properties.put("direction", c.level > b.level ? "up" : "down");
        properties.put("destination", String.valueOf(c.level));
      } else if (length(a, b) < 0.5 || length(b, c) < 0.5) {
        action = SP_DIRECTIONS_ACTION_CONTINUE;
      } else {
        double turn = bearing(b, c) - bearing(a, b);
        turn = ((turn % 360) + 540) % 360 - 180;
        double size = Math.abs(turn);
        String side = turn > 0 ? "right" : "left";
        if (size < 20) {
          action = SP_DIRECTIONS_ACTION_CONTINUE;
        } else if (size < 60) {
          action = "turn_slight_" + side;
        } else if (size < 135) {
          action = "turn_" + side;
        } else {
          action = "turn_sharp_" + side;
        }
      }
      return new JSONObject().put("action", action).put("action_properties", properties).toString();
    } catch (JSONException e) {
      throw new IllegalStateException(e);
    }
  }

  /** origin → nearest node → … → nearest node → destination, as steps; null if there is no path. */
  static List<Step> solve(Solver solver, Node destination) {
    Node start = solver.manager.nearest(solver.origin.lat, solver.origin.lon, solver.origin.level);
    Node goal = solver.manager.nearest(destination.lat, destination.lon, destination.level);
    List<Object[]> graphPath = solver.manager.shortestPath(start, goal, solver.accessibleOnly);
    if (graphPath == null) {
      return null;
    }
    List<Node> points = new ArrayList<>();
    List<Edge> edges = new ArrayList<>();
    points.add(solver.origin);
    edges.add(null);
    for (Object[] entry : graphPath) {
      points.add((Node) entry[0]);
      edges.add((Edge) entry[1]);
    }
    points.add(destination);
    edges.add(null);
    List<Step> steps = new ArrayList<>();
    for (int i = 0; i + 2 < points.size(); i++) {
      Step step = new Step();
      step.src = points.get(i);
      step.through = points.get(i + 1);
      step.dst = points.get(i + 2);
      step.instruction = i == 0 ? "{\"action\":\"none\"}"
          : instruction(step.src, step.through, step.dst, edges.get(i + 2));
      steps.add(step);
    }
    return steps;
  }

  private static Manager manager(SWIGTYPE_p_sp_directions_manager m) {
    return MANAGERS.get(SWIGTYPE_p_sp_directions_manager.getCPtr(m));
  }

  private static Solver solver(SWIGTYPE_p_sp_directions_solver s) {
    return SOLVERS.get(SWIGTYPE_p_sp_directions_solver.getCPtr(s));
  }

  public static SWIGTYPE_p_sp_directions_manager sp_directions_manager_alloc() {
    long ptr = NEXT_PTR.getAndIncrement();
    MANAGERS.put(ptr, new Manager());
    return new SWIGTYPE_p_sp_directions_manager(ptr, false);
  }

  public static SWIGTYPE_p_sp_directions_manager sp_directions_manager_init(SWIGTYPE_p_sp_directions_manager m,
      String routesDb, long now, SWIGTYPE_p_sp_log log) {
    return m;
  }

  public static void sp_directions_manager_free(SWIGTYPE_p_sp_directions_manager m) {
    MANAGERS.remove(SWIGTYPE_p_sp_directions_manager.getCPtr(m));
  }

  public static void sp_directions_manager_clear_tiles(SWIGTYPE_p_sp_directions_manager m) {
    manager(m).clear();
  }

  public static int sp_directions_manager_add_tile(SWIGTYPE_p_sp_directions_manager m, String path) {
    return manager(m).addTile(path);
  }

  public static SWIGTYPE_p_sp_directions_solver sp_directions_manager_new_solver(SWIGTYPE_p_sp_directions_manager m,
      int accessible) {
    long ptr = NEXT_PTR.getAndIncrement();
    SOLVERS.put(ptr, new Solver(manager(m), accessible != 0));
    return new SWIGTYPE_p_sp_directions_solver(ptr, false);
  }

  public static void sp_directions_manager_free_solver(SWIGTYPE_p_sp_directions_manager m,
      SWIGTYPE_p_sp_directions_solver s) {
    SOLVERS.remove(SWIGTYPE_p_sp_directions_solver.getCPtr(s));
  }

  public static long sp_directions_solver_set_origin(SWIGTYPE_p_sp_directions_solver s, double lat, double lon, int level) {
    Solver solver = solver(s);
    solver.origin = new Node(solver.nextPointId++, lat, lon, level);
    return solver.origin.id;
  }

  public static long sp_directions_solver_add_destination(SWIGTYPE_p_sp_directions_solver s, double lat, double lon,
      int level) {
    Solver solver = solver(s);
    Node destination = new Node(solver.nextPointId++, lat, lon, level);
    solver.destinations.add(destination);
    return destination.id;
  }

  /** 0 when the search can run, NEED_RESOURCE while no tile is loaded, -1 without origin or data. */
  public static int sp_directions_solver_start(SWIGTYPE_p_sp_directions_solver s) {
    Solver solver = solver(s);
    if (solver.manager.nodes.isEmpty()) {
      if (!solver.tileRequested) {
        solver.tileRequested = true;
        solver.neededResource = "0";
        return SP_DIRECTIONS_SOLVE_NEED_RESOURCE;
      }
      return -1;
    }
    return solver.origin == null ? -1 : 0;
  }

  public static int sp_directions_solver_next_route(SWIGTYPE_p_sp_directions_solver s) {
    Solver solver = solver(s);
    while (solver.nextDestination < solver.destinations.size()) {
      List<Step> route = solve(solver, solver.destinations.get(solver.nextDestination++));
      if (route != null) {
        solver.route = route;
        return SP_DIRECTIONS_SOLVE_ROUTE_FOUND;
      }
    }
    return SP_DIRECTIONS_SOLVE_NO_MORE;
  }

  public static String sp_directions_solver_needed_resource(SWIGTYPE_p_sp_directions_solver s) {
    return solver(s).neededResource;
  }

  public static int sp_directions_solver_add_tile_data(SWIGTYPE_p_sp_directions_solver s, String path) {
    return solver(s).manager.addTile(path);
  }

  public static void sp_directions_solver_add_tile_missing(SWIGTYPE_p_sp_directions_solver s, long tile) {
    solver(s).neededResource = null;
  }

  public static int sp_directions_solver_route_step_count(SWIGTYPE_p_sp_directions_solver s) {
    return solver(s).route.size();
  }

  public static void sp_directions_solver_route_step_load(SWIGTYPE_p_sp_directions_solver s, int index) {
    Solver solver = solver(s);
    solver.loaded = solver.route.get(index);
  }

  public static double sp_directions_solver_route_step_get_src_lat(SWIGTYPE_p_sp_directions_solver s) {
    return solver(s).loaded.src.lat;
  }

  public static double sp_directions_solver_route_step_get_src_lon(SWIGTYPE_p_sp_directions_solver s) {
    return solver(s).loaded.src.lon;
  }

  public static double sp_directions_solver_route_step_get_src_lvl(SWIGTYPE_p_sp_directions_solver s) {
    return solver(s).loaded.src.level;
  }

  public static double sp_directions_solver_route_step_get_through_lat(SWIGTYPE_p_sp_directions_solver s) {
    return solver(s).loaded.through.lat;
  }

  public static double sp_directions_solver_route_step_get_through_lon(SWIGTYPE_p_sp_directions_solver s) {
    return solver(s).loaded.through.lon;
  }

  public static double sp_directions_solver_route_step_get_through_lvl(SWIGTYPE_p_sp_directions_solver s) {
    return solver(s).loaded.through.level;
  }

  public static double sp_directions_solver_route_step_get_dst_lat(SWIGTYPE_p_sp_directions_solver s) {
    return solver(s).loaded.dst.lat;
  }

  public static double sp_directions_solver_route_step_get_dst_lon(SWIGTYPE_p_sp_directions_solver s) {
    return solver(s).loaded.dst.lon;
  }

  public static double sp_directions_solver_route_step_get_dst_lvl(SWIGTYPE_p_sp_directions_solver s) {
    return solver(s).loaded.dst.level;
  }

  public static float sp_directions_solver_route_step_get_src_length_m(SWIGTYPE_p_sp_directions_solver s) {
    Step step = solver(s).loaded;
    return (float) length(step.src, step.through);
  }

  public static float sp_directions_solver_route_step_get_dst_length_m(SWIGTYPE_p_sp_directions_solver s) {
    Step step = solver(s).loaded;
    return (float) length(step.through, step.dst);
  }

  public static String sp_directions_solver_route_step_get_instruction(SWIGTYPE_p_sp_directions_solver s) {
    return solver(s).loaded.instruction;
  }

  public static long sp_directions_solver_route_step_get_src_point_id(SWIGTYPE_p_sp_directions_solver s) {
    return solver(s).loaded.src.id;
  }

  public static long sp_directions_solver_route_step_get_through_point_id(SWIGTYPE_p_sp_directions_solver s) {
    return solver(s).loaded.through.id;
  }

  public static long sp_directions_solver_route_step_get_dst_point_id(SWIGTYPE_p_sp_directions_solver s) {
    return solver(s).loaded.dst.id;
  }
}
