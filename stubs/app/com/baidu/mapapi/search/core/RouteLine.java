package com.baidu.mapapi.search.core;

import java.util.List;

/**
 * 百度检索SDK RouteLine 的替身：一条路线（起点、终点和各段）
 */
public class RouteLine {
    private final RouteNode starting;
    private final RouteNode terminal;
    private final List<RouteStep> steps;

    public RouteLine(RouteNode starting, RouteNode terminal, List<RouteStep> steps) {
        this.starting = starting;
        this.terminal = terminal;
        this.steps = steps;
    }

    public RouteNode getStarting() {
        return starting;
    }

    public RouteNode getTerminal() {
        return terminal;
    }

    public List<RouteStep> getAllStep() {
        return steps;
    }
}
