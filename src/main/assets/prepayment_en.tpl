{"general": [
  {"format": "%s\n", "value": "head", "size": 2, "align": 1},
  {"format": "BILL\n", "align": 1},
  {"format": "Table: %s\n", "value": "tbl_name", "align": 0},
  {"format": "Serial: %d\n", "value": "serial"},
  {"format": "Check: %d\n", "value": "chk_num"},
  {"format": "Waiter: %s\n", "value": "emp_name"},
  {"format": "--------------------------------\n"},
  {"arryname": "items", "value": [
    {"format": "%s", "value": "name"},
    {"format": " %s", "value": "name2"},
    {"format": "\n  %.1f", "value": "num"},
    {"format": " x %s", "value": "price"},
    {"format": " = %.2f\n", "value": "total"}
  ]},
  {"format": "--------------------------------\n"},
  {"format": "Dishes: %d\n", "value": "item_total"},
  {"format": "Total: %.2f\n", "value": "chk_total", "size": 3, "style": 1},
  {"format": "%s\n", "value": "end_time", "style": 0}
]}
