{"general": [
  {"format": "%s\n", "value": "head", "size": 2, "align": 1},
  {"format": "预结单\n", "align": 1},
  {"format": "桌号: %s\n", "value": "tbl_name", "align": 0},
  {"format": "流水号: %d\n", "value": "serial"},
  {"format": "单号: %d\n", "value": "chk_num"},
  {"format": "服务员: %s\n", "value": "emp_name"},
  {"format": "--------------------------------\n"},
  {"arryname": "items", "value": [
    {"format": "%s\n", "value": "name"},
    {"format": "  %.1f", "value": "num"},
    {"format": " x %s", "value": "price"},
    {"format": " = %.2f\n", "value": "total"}
  ]},
  {"format": "--------------------------------\n"},
  {"format": "菜品数: %d\n", "value": "item_total"},
  {"format": "合计: %.2f\n", "value": "chk_total", "size": 3, "style": 1},
  {"format": "%s\n", "value": "end_time", "style": 0}
]}
