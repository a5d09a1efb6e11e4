/*
 * Body of the home reply, filled by Gson through matching field names and exposed through getters
 * only. The temperature, weather text and icon all arrive as strings.
 */
package com.sylarel.main.bean;

/**
 * 首页数据：当前位置的天气
 */
public class HomeBean {

    private Weather weather;

    public Weather getWeather() {
        return weather;
    }

    public static class Weather {
        private String temperature;
        private String weather;
        private String icon;

        public String getTemperature() {
            return temperature;
        }

        public String getWeather() {
            return weather;
        }

        public String getIcon() {
            return icon;
        }
    }
}
